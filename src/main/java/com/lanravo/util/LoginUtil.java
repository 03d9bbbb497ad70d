/*
 * Signs a user in and prepares the app for them. The credentials go to the API client first, then
 * the user record is fetched, and a checkin and a settings request follow while the local database
 * and preferences are reset for that user. One instance is cached statically per activity. Callers
 * supply success and failure runnables, and a flag shared by the follow-up callbacks lets only the
 * first outcome run. Static and instance helpers also open the home screen, handle a deferred
 * friend tournament on fresh installs, and archive a stored anonymous user before a credential
 * login.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.deeplink.DeepLinkUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * This class provides some utility methods for logging in a user
 *
 */

public class LoginUtil {

    /**
     * The activity this instance was built with; getInstance compares it by reference to decide
     * whether the cached instance can be reused.
     */
    private Activity activity;
    private LanravoApi lanravoApi;
    private UserApi userApi;
    /**
     * Configured by login and dismissed on every failure path of the user, checkin and settings
     * callbacks.
     */
    private ProgressDialog progress;
    private ApiClient apiClient;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences prefGlobal;

    /**
     * Holds only the most recently requested instance, so any earlier instance keeps pointing at
     * its own older activity.
     */
    private static LoginUtil mInstance;

    private LoginUtil(Activity activity) {
        this.activity = activity;
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        progress = new ProgressDialog(this.activity);
        mPrefs = LanravoUserPreferences.instance(this.activity);
        prefGlobal = LanravoPreferences.instance(this.activity);
    }


    /**
     * A call with a different activity object replaces the cache. For example, calls from activity
     * A, then B, then A build three instances in turn.
     */
    public static LoginUtil getInstance(Activity activity) {
        if (mInstance == null || mInstance.activity != activity) {
            mInstance = new LoginUtil(activity);
        }
        return mInstance;
    }

    /**
     * Only builds the dialog; the caller must call show() on it.
     */
    public static AlertDialog getAlertDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Chains two requests: the credential login, then getUser through mUserCallback. onFinish runs
     * only after settings arrive, and onFailed runs on the first failure along the chain.
     */
    public void login(final String userName, final String password, final Runnable onFinish, final Runnable onFailed, boolean mustLaunch, boolean logoutCurrentUserOnFailure) {
        progress.setMessage("Login in...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // Stays null when the activity is not a FragmentActivity, and that null is what
        // LanravoCallback receives.
        FragmentActivity context = null;
        if (activity instanceof FragmentActivity) {
            context = (FragmentActivity) activity;
        }
        apiClient.login(userName, password, new LanravoCallback<Object>(context, false, false) {

            @Override
            public void success(Object o) {
                //If there has been a user previously logged in on this device and that previous
                //user is a different user, clear the DB.
                if (mPrefs.getUsername() != null && !mPrefs.getUsername().equals(userName)) {
                    LanravoDBHelper.getInstance(activity).clearDBOnExists();
                }
                // The same onFinish, onFailed and mustLaunch flow on into the user callback, which
                // finishes the sign-in.
                userApi.getUser(mUserCallback(activity, onFinish, onFailed, mustLaunch));
            }
            @Override
            public void failure(LanravoError error) {
                // onFailed runs before the toast. An error message of exactly "400 Bad Request" is
                // treated as bad credentials, and any other message as the service being
                // unavailable.
                onFailed.run();
                if (error.getMessage().equals("400 Bad Request")) {
                    Toast.makeText(activity, "Please enter the correct user name/password", Toast.LENGTH_LONG).show();
                } else {
                    ContraUtils.log("LoginUtils", "e", error.getMessage());
                    Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                }
            }
        }, logoutCurrentUserOnFailure);

    }

    /**
     * Once the user loads, it starts the checkin and the settings requests and resets local state
     * in between. Those two requests complete in no fixed order, so the shared completed flag
     * decides which outcome is reported.
     */
    public retrofit.Callback<User> mUserCallback(final Context context, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        return new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                TrackManager.initTracker(activity.getApplicationContext());
                TrackManager.sendIdentityLinkEvent(user.getId());

                // A one-element array, because the anonymous callbacks below can only capture
                // effectively final locals yet must set this flag. The first callback to set it
                // wins.
                final boolean[] completed = {false};
                //Clear the saved prefs to make sure an old value for force save is not stored
                LanravoPreferences.instance(context).setShouldForceSaveAccount(false);

                // Its success only logs, so a successful checkin neither completes nor blocks
                // sign-in. A failure that arrives before settings cancels the pending onFinish.
                userApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(null) {

                    @Override
                    public void success(Response response) {
                        ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {
                        if (completed[0]) return;
                        completed[0] = true;
                        progress.dismiss();
                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                        Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });

                // This clear runs whenever the lanravo.db file exists, even for the same user, on
                // top of the user-change clear done in login.
                if (checkDatabase(context)) {
                    LanravoDBHelper.getInstance(context).clearDB();
                }

                // Reset before the new user's data is written to the user preferences below.
                LanravoPreferences.instance(context).clearPrefsExceptGrantInfoAndOtaConfig();
                //Disable tutorials for the logged in user
                LanravoModule.disableTutorialsForLogin(activity);

                mPrefs.updateUser(user);
                mPrefs.setFirstLaunch(false);
                mPrefs.setHasSeenFTUE(true);

                lanravoApi.getSettings(new Callback<SettingCell[]>() {
                    @Override
                    public void success(SettingCell[] settingCells, Response response) {
                        // Settings are stored only when mustLaunch is set, but onFinish still runs
                        // either way.
                        if (mustLaunch) {
                            prefGlobal.updateSettings(settingCells);
                        }
                        // If the checkin has already failed, onFailed has run and onFinish is
                        // skipped.
                        if (completed[0]) return;
                        completed[0] = true;
                        onFinish.run();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (completed[0]) return;
                        completed[0] = true;
                        progress.dismiss();
                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                        Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure to fetch the user ends the flow at once, without the completed flag,
                // because neither follow-up request has started yet.
                progress.dismiss();

                ContraUtils.log("LoginUtils", "e", error.getMessage());
                Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                onFailed.run();
            }
        };
    };

    /**
     * Looks for the file named lanravo.db in the app's database directory and does not open it.
     */
    private boolean checkDatabase(Context context) {
        File databaseFile = context.getDatabasePath("lanravo.db");
        return databaseFile.exists();
    }

    /**
     *  Used to launch home. Marks the tutorials as seen and launches to home.
     */
    public static void launchHomeAfterSignInNoFtue(Activity currentActivity, boolean differentUser, boolean finishCurrentActivity, boolean launchSSO) {
        // These flags are written before the intent starts, so HomeActivity opens with the
        // tutorial and first-launch steps already marked done.
        LanravoUserPreferences.instance(currentActivity).setSeenMainTutorial(true);
        LanravoUserPreferences.instance(currentActivity).setFirstLaunch(false);
        LanravoUserPreferences.instance(currentActivity).setHasSeenFTUE(true);

        Intent finishIntent = new Intent(currentActivity, HomeActivity.class);
        finishIntent.putExtra("USER_DID_LOGIN", true);
        if (launchSSO) {
            finishIntent.putExtra("LAUNCH_SSO", true);
        }
        // The current screen is finished only when it is the welcome or home screen and the user
        // changed.
        if ( ( currentActivity instanceof WelcomeActivity || currentActivity instanceof HomeActivity) && differentUser) {
            currentActivity.finish();
        }
        // CLEAR_TOP lets an existing HomeActivity in the task be reused, and removes the
        // activities above it.
        if (finishCurrentActivity) {
            finishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        currentActivity.startActivity(finishIntent);
    }

    /**
     * The runnable runs on every path: when this is not a fresh install, after a success, and
     * after a failure. A null preferences manager is treated as a fresh install.
     */
    public void checkDeferredFriendTournament(final Runnable runnable) {
        PreferencesManager.LanravoManager manager = LanravoApplicationDelegate.getLanravoPreferencesManager();

        if ( manager != null && !manager.isFreshInstall() ) {
            runnable.run();
            return;
        }

        ContraUtils.log(this.getClass().getSimpleName(), "d", "Checking for deferred friend tournament");
        userApi.getUserDeferredFriendTournament(new Callback<UserApi.DeferredTournamentResponse>() {
            @Override
            public void success(UserApi.DeferredTournamentResponse deferredTournamentResponse, Response response) {
                // A deep-link join intent is built only when both the match code and the match id
                // are present; otherwise the method just continues.
                if (deferredTournamentResponse.match_code != null && deferredTournamentResponse.match_id != null) {
                    Intent intent = LanravoApplicationDelegate.getDeepLinkUtil().getDirectIntent(null, deferredTournamentResponse.match_id, deferredTournamentResponse.match_code, DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN);
                    LanravoApplicationDelegate.getDeepLinkUtil().processDeepLinkIntent(intent);
                }

                runnable.run();
            }

            @Override
            public void failure(RetrofitError error) {
                runnable.run();
            }
        });
    }

    /**
     * With no stored user this is a plain login. Otherwise the credentials are verified first, so
     * the anonymous user is archived only when the credentials are valid. Archive failure does not
     * stop the login.
     */
    public void loginWithAnonymousArchival(String username, String password, FragmentActivity activity, boolean logoutCurrentUserOnFailure, boolean mustLaunch, LanravoCallback<Activity> postLoginCallback) {
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        UserApi userApi = apiClient.user();
        User anonUser = mPrefs.getUser();

        if ( anonUser == null ) {
            ContraUtils.log("LoginUtils", "d", "No anonymous user to archive.");
            login(username, password, () -> postLoginCallback.success(activity),
                    () -> postLoginCallback.failure(null),
                    mustLaunch, logoutCurrentUserOnFailure);
            return;
        }

        apiClient.verifyCredentials(username, password, new LanravoCallback<Object>(activity, false, false) {
            @Override
            public void success(Object object) {
                //Archive the anonymous user
                ContraUtils.log("LoginUtils", "d", "Login credentials validated, archiving anonymous user");
                String anonUserId = anonUser.getId();
                UserApi.UserPatch userPatch = new UserApi.UserPatch();
                userPatch.archive_user = true;
                // Both the success and the failure of the archive request continue to the same
                // login call.
                userApi.updateUser(anonUserId, userPatch, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ContraUtils.log("LoginUtils", "d", "Successfully marked user as anonymous: " + anonUserId);
                        login(username, password, () -> postLoginCallback.success(activity),
                                () -> postLoginCallback.failure(null),
                                mustLaunch, logoutCurrentUserOnFailure);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ContraUtils.log("LoginUtils", "d", "Error while marking user as anonymous: " + error.getMessage());
                        login(username, password, () -> postLoginCallback.success(activity),
                                () -> postLoginCallback.failure(null),
                                mustLaunch, logoutCurrentUserOnFailure);
                    }
                });
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log("LoginUtils", "d", "Failed to validate credentials, don't attempt login.");
                // Here the credential error is passed through, while a failure inside login
                // reaches postLoginCallback with a null error.
                postLoginCallback.failure(error);
            }
        });
    }
}
