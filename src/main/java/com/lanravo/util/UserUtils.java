/*
 * Refreshes the stored user. updateUser asks the API client's user service for the current user
 * without waiting for the answer. On success the user is written into the user preferences for the
 * application context. A failure is only logged as a warning.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserUtils {

    private static final String TAG = "UserUtils";

    /**
     * Fetches the current user from the server and stores it in the user preferences.
     */
    public static void updateUser(Activity activity) {
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        // Returns quietly, with nothing fetched, when there is no activity or no API client yet.
        if (activity == null || apiClient == null) {
            return;
        }
        // The callback keeps only the application context, not the activity, and uses it after the
        // request finishes.
        final Context context = activity.getApplicationContext();
        apiClient.user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(context).updateUser(user);
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "w", "Could not update the user: " + error.getMessage());
            }
        });
    }
}
