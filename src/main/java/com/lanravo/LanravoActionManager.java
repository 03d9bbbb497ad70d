package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Account actions that affect the whole SDK session.
 */
@Singleton
public class LanravoActionManager {
    private static final String TAG = "LanravoActionManager";

    @Inject
    public LanravoActionManager() {
    }

    /**
     * Forgets the signed-in user and, when the SDK UI is in front, restarts it so that a new
     * anonymous account is created.
     */
    public void logOut() {
        ContraUtils.log(TAG, "i", "Logging out the current user");
        Context context = LanravoApplicationDelegate.getContext();
        // forgets the grant, the current user id and the stored user
        LanravoPreferences.instance(context).clearPrefs();
        LanravoDBHelper.getInstance(context).clearDBOnExists();
        // drops the authorization header now that no grant is stored
        LanravoApplicationDelegate.getApiClient().refreshAuth();

        LanravoModule.sendUserLogOutEvent();
        LanravoModule.disconnectChat();
        LanravoModule.sendUserLogOutCancelSyncMatchmaking();

        final Activity activity = LanravoApplicationDelegate.mLanravoApplicationDelegate.mCurrentActivity;
        if (activity instanceof LanravoInternalActivity) {
            activity.runOnUiThread(() -> {
                Intent intent = new Intent(activity, LoadingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            });
        }
    }
}
