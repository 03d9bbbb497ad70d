/*
 * Handles a username change coming from UpdateUsernameDialog. It compares the requested name with
 * the stored user's current name, ignoring case, and then either sends a PATCH through the API
 * client or shows an alert. On success it dismisses the progress dialog, disconnects chat, sends
 * React Native an "UpdateUserSummary" event, stores the returned user and renames the account
 * through AccountAuthController, then shows a success alert. A failed request shows the same
 * "already exists" alert used when the name is unchanged.
 */
package com.lanravo.activity.home;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultUsernameUpdateListener implements UpdateUsernameDialog.UsernameUpdateListener {

    /**
     * Fetched again on every updateUsername call and read later inside the asynchronous success
     * callback, so it must be assigned before patchUpdatedUser starts the request.
     */
    private AccountAuthController authController;
    private final AppCompatActivity mActivity;
    private boolean canUpdateUsername;

    public DefaultUsernameUpdateListener(AppCompatActivity activity) {
        mActivity = activity;
    }


    @Override
    public void updateUsername(@NonNull String username) {

        authController = AccountAuthController.getInstance(mActivity);
        UserApi.UserPatch userPatch = new UserApi.UserPatch();
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(mActivity);
        User user = userPreferences.getUser();
        String oldName = user.getUsername();
        userPatch.username = username;
        String userId = user.getId();

        // The comparison ignores case, so a request for "Alex" when the stored name is "alex"
        // counts as the same name: no request is sent and the alert is shown instead.
        if(!username.toLowerCase().equals(oldName.toLowerCase())) {
            patchUpdatedUser(username, userPatch, oldName, userId);
        } else {
            GeneralAlertDialog dialog = GeneralAlertDialog
                    .newInstance(mActivity.getString(R.string.skz_username_already_exists));
            GeneralAlertDialog.setShowCancelButton(false);
            GeneralAlertDialog.setShowOkButton(true);
            dialog.show(mActivity.getSupportFragmentManager());
        }

    }


    /**
     * userPatch carries only the new username; oldName is passed along so the account controller
     * can rename from the old name to the new one once the server accepts the change.
     */
    private void patchUpdatedUser(@NonNull String username, UserApi.UserPatch userPatch,@NonNull String oldName, String userId){
        // The modal progress dialog stays up until one of the two callbacks below dismisses it.
        ProgressModalDialog.show(mActivity.getSupportFragmentManager());


        LanravoApplicationDelegate.getApiClient()
                .user()
                .updateUser(userId, userPatch, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ProgressModalDialog.dismiss(mActivity.getSupportFragmentManager());
                        LanravoModule.disconnectChat();
                        HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");
                        // Stores the user object the server returned, not the local patch, so
                        // local state matches what the server saved.
                        LanravoUserPreferences.instance(mActivity).updateUser(user);
                        authController.updateUserName(oldName, username);

                        GeneralAlertDialog
                                .newInstance(R.string.skz_username_update_successful, false, true)
                                .show(mActivity.getSupportFragmentManager());


                        canUpdateUsername = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Every failure, whatever its cause, is reported with the "already exists"
                        // message.
                        ProgressModalDialog.dismiss(mActivity.getSupportFragmentManager());
                        GeneralAlertDialog dialog = GeneralAlertDialog
                                .newInstance(mActivity.getString(R.string.skz_username_already_exists));
                        GeneralAlertDialog.setShowCancelButton(false);
                        GeneralAlertDialog.setShowOkButton(true);
                        dialog.show(mActivity.getSupportFragmentManager());
                    }
                });
    }
}
