/*
 * Runs the startup welcome screen. It wires its Dagger subcomponent, and if the launching intent
 * carries startup errors it shows them and exits. Otherwise it registers on the event bus, loads
 * preferences and the stored user, asks once for storage write permission, then calls
 * checkUserState to choose between a one-time SSO sign-in and the welcome fragment. Both SSO
 * routes, the automatic single-account sign-in and the account picker, go through
 * loginWithAnonymousArchival, which forwards the result to one of two callbacks that either launch
 * home or fall back to the welcome or sign-in fragment. Lifecycle methods start and stop
 * background music and bus registration in pairs.
 */
package com.lanravo.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.music.LanravoAudioController;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.LanravoError;

/**
 * Implements ResetPasswordListener so it can receive resetPasswordRequestSent, and the component
 * initializer interface so it can build and inject its own subcomponent.
 */
public class WelcomeActivity extends PassThroughActivity
        implements ForgotLoginDialog.ResetPasswordListener,
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, WelcomeActivity> {

    /**
     * Constants.
     */
    public static String STARTUP_ERRORS = "lanravo_startup_errors";
    public static String EMULATOR_ERROR = "lanravo_emulator_error";
    public static final String SIGN_IN_EXISTING = "lanravo.sign_in_existing";

    public static final String WELCOME_ACTIVITY = "WELCOME_ACTIVITY";
    /**
     * Boolean intent extra; when true, checkUserState never shows the SSO prompt and goes straight
     * to the welcome fragment.
     */
    public static final String IS_BACK_FROM_FTUE = "IS_BACK_FROM_FTUE";
    public static final String IS_DIALOG_SHOWED = "IS_DIALOG_SHOWED";

    /**
     * Built in inject from the application component and kept for the activity's lifetime.
     */
    private Component mWelcomeActivityComponent;
    /**
     * Members.
     */
    private LanravoPreferences globalPref;
    /**
     * Assigned in onCreate before the startup-error check, so it is set even when creation returns
     * early.
     */
    private LoginUtil util;
    /**
     * Assigned only after the startup-error check, so it stays null when errors abort onCreate;
     * onStart, onStop and onDestroy null-check it for that reason.
     */
    private LanravoAudioController lanravoAudioController;
    private LanravoUserPreferences mPref;

    /**
     * Filled by mWelcomeActivityComponent.inject and used when the automatic SSO sign-in succeeds.
     */
    @Inject @NonNull SKZCrashlyticsUtils mSKZCrashlyticsUtils;
    /**
     * Stored user read from user preferences in onCreate; it stays null if startup errors stop
     * creation first.
     */
    public User mUser;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComp, WelcomeActivity welcomeActivity) {
        // Binds this activity instance and a new empty ActivityModule into the subcomponent, then
        // injects this activity's @Inject fields.
        mWelcomeActivityComponent = appComp.welcomeActivityBuilder()
                .welcomeActivity(welcomeActivity)
                .activityModule(new ActivityModule())
                .build();
        mWelcomeActivityComponent.inject(this);
    }

    /**
     * Override Methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dagger is initialised and this activity injected before super.onCreate, so injected
        // fields are already set when the superclass's creation code runs.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);

        super.onCreate(savedInstanceState);
        util = LoginUtil.getInstance(this);

        // An absent extra gives null and startup continues. A non-empty list shows the error
        // dialog and returns, which skips bus registration, preferences, audio setup and
        // checkUserState.
        ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
        if (errors != null && errors.size() > 0) {
            showErrorAlertDialogue(errors);
            return;
        }

        // Paired with the unregister and setPaused(true) in onStop.
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);

        mPref = LanravoUserPreferences.instance(this);
        globalPref = LanravoPreferences.instance(this);
        mUser = mPref.getUser();

        lanravoAudioController = LanravoAudioController.getInstance(this);
        // Asks only if the permission is missing and no earlier denial is recorded in global
        // preferences, so a user who declines is not asked again. Either path ends in exactly one
        // checkUserState call: in the callback after the answer, or right away.
        if (!mPermissions.hasPermission(WRITE_EXTERNAL_STORAGE)
                && !globalPref.hasDeniedPermission(WRITE_EXTERNAL_STORAGE)) {
            mPermissions.requestPermission(WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
                if (!granted) {
                    globalPref.setHasDeniedPermission(WRITE_EXTERNAL_STORAGE);
                }
                checkUserState();
            });
        } else {
            checkUserState();
        }
    }

    private void showErrorAlertDialogue(ArrayList<String> errors) {
        // The list's toString, for example "[Missing key, Bad config]", loses its brackets and has
        // each comma turned into a newline, giving "Missing key" and " Bad config" on separate
        // lines. Commas inside a message also split it. OK exits the app.
        new AlertDialog.Builder(this)
                .setTitle(R.string.skz_integration_menu_alert)
                .setMessage(getString(R.string.skz_integration_menu_failure_dialog)
                        + "\n"
                        + errors.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(",", "\n"))
                .setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameUtils.exitLanravo(WelcomeActivity.this);
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation.
        AppUtils.warnIfSandbox(this);
    }

    public void checkUserState() {
        // SSO is offered only when all three hold: not back from FTUE, at least one account, and
        // not seen before. Example: first launch with two accounts prompts SSO. The seen flag is
        // then set right away whatever the login result, so the next launch shows the welcome
        // fragment.
        boolean isBackFromFTUE = getIntent().getBooleanExtra(IS_BACK_FROM_FTUE, false);
        boolean hasSeenFTUESSO = mLanravoUserPreferences.hasSeenFTUESSO();
        AccountAuthController accountAuthController = AccountAuthController.getInstance(this, true);

        boolean showFTUESSO = !isBackFromFTUE
                && (accountAuthController.getAccountCount() >= 1)
                && !hasSeenFTUESSO;

        if (showFTUESSO) {
            promptSSO(accountAuthController);
            mLanravoUserPreferences.setHasSeenFTUESSO(true);
        } else {
            setFragment(WelcomeFragment.newInstance());
        }
    }

    private void promptSSO(AccountAuthController accountAuthController) {
        // Exactly one account outside the sandbox signs in silently with its stored credential.
        // Two or more accounts, or any count in the sandbox, show the picker instead.
        if (accountAuthController.getAccountCount() == 1 && !globalPref.isSandboxEnvironment()) {
            LanravoAccount lanravoAccount = accountAuthController.getLanravoAccounts().get(0);
            loginWithAnonymousArchival(lanravoAccount.getName(),
                    accountAuthController.getUserCredential(lanravoAccount.getName()),
                    ssoAutomaticSignInCallback(this));
        } else {
            LanravoAccountPicker.displayAccountPicker(this, new LanravoAccountPicker.AccountPickerHandler() {
                @Override
                public void completion(LanravoAccount lanravoAccount) {
                    handleSelectedAccount(lanravoAccount);
                }
            });
        }
    }

    private void handleSelectedAccount(LanravoAccount lanravoAccount) {
        // A chosen account signs in with its stored credential through the picker callback. A null
        // account resets the seen-FTUE flag to false and shows the welcome fragment.
        if (lanravoAccount != null) {
            AccountAuthController accountAuthController =
                    AccountAuthController.getInstance(WelcomeActivity.this);
            String accountName = lanravoAccount.getName();
            loginWithAnonymousArchival(accountName,
                    accountAuthController.getUserCredential(accountName),
                    ssoAccountPickerCallback(WelcomeActivity.this));
        } else {
            mPref.setSeenFTUE(false);
            setFragment(WelcomeFragment.newInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start Lanravo background music.
        if (lanravoAudioController == null) {
            return;
        }
        // Music and sound effects both start at full volume, 1.0.
        lanravoAudioController.playLanravoBackgroundMusic(this);
        lanravoAudioController.setLanravoMusicVolume(1.0F);
        lanravoAudioController.setSFXVolume(1.0F);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop Lanravo background music.
        if (lanravoAudioController != null) {
            lanravoAudioController.stopLanravoBackgroundMusic();
        }

        // Tell the bus that we're paused.
        try {
            // Any exception from the bus is printed and not rethrown. When onCreate returned
            // early, the activity never registered in the first place.
            SingletonBus.INSTANCE.unregister(this);
            SingletonBus.INSTANCE.setPaused(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volatile so that a thread other than the main thread calling isOnDestroyCalled sees the
     * write made in onDestroy. It is set before super.onDestroy.
     */
    private volatile boolean isOnDestroyCalled = false;

    @Override
    public void onDestroy() {
        isOnDestroyCalled = true;
        super.onDestroy();
        AdProviderMoPub.onDestroy();
        if (lanravoAudioController != null) {
            lanravoAudioController.destroyLanravoBackgroundMusic();
        }
        // Removes the progress dialog that the picker success path may have shown, so it does not
        // outlive the activity.
        ProgressModalDialog.dismiss(getSupportFragmentManager());
    }

    public boolean isOnDestroyCalled() {
        return isOnDestroyCalled;
    }

    private void setFragment(Fragment fragment) {
        // Login callbacks can arrive after the activity is destroyed, and this guard drops those
        // late transactions. commitAllowingStateLoss lets the replace run even after state is
        // saved, at the risk of losing it on restore.
        if (isDestroyed()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contents_container, fragment, "SKZ_WELCOME_FRAGMENT")
                .addToBackStack("welcome")
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back never pops the fragment back stack here; it always exits the app after a 300 ms
        // delay.
        GameUtils.exitLanravoWithDelay(this, 300);
    }

    @Override
    public void resetPasswordRequestSent() {
        // Confirmation alert shown once the forgot-password dialog reports that a reset request
        // was sent.
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false).show(
                getSupportFragmentManager());
    }

    /**
     * SSO Methods.
     */
    private void launchForgotPassword() {
        ForgotLoginDialog forgotDialog = ForgotLoginDialog.newInstance();
        // Cancelling the forgot-password dialog takes the user to the sign-in fragment instead of
        // leaving the screen empty.
        forgotDialog.setOnCancelRunnable(new Runnable() {
            @Override
            public void run() {
                setFragment(new SignInFragment());
            }
        });
        forgotDialog.show(getSupportFragmentManager(), "forgot_login_dialog");
    }

    private void loginWithAnonymousArchival(final String loginName, String password,
                                            final LanravoCallback<Activity> postLoginCallback) {
        // Wraps the caller's callback so that success and failure are forwarded unchanged. This
        // lets each SSO route pick its own follow-up while sharing one login call.
        util.loginWithAnonymousArchival(loginName, password, this, true, true,
                new LanravoCallback<Activity>(this, false, false) {
                    @Override
                    public void success(Activity activity) {
                        postLoginCallback.success(activity);
                    }

                    @Override
                    public void failure(LanravoError lanravoError) {
                        postLoginCallback.failure(lanravoError);
                    }
                });
    }

    /**
     * Callbacks that happen when the app starts up.
     */
    private LanravoCallback<Activity> ssoAutomaticSignInCallback(FragmentActivity activity) {
        // Automatic sign-in path. On success it clears the pending account, launches home without
        // FTUE, and refreshes crash-reporting data. On failure it only logs and falls back to the
        // welcome fragment, with no dialog.
        return new LanravoCallback<Activity>(this, false, false) {
            @Override
            public void success(Activity data) {
                AccountAuthController.getInstance(WelcomeActivity.this).clearPendingAccount(
                        WelcomeActivity.this);
                LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true,
                        false, true);
                mSKZCrashlyticsUtils.updateCrashlyticsData();
            }

            @Override
            public void failure(final LanravoError lanravoError) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Welcome failed to login user");
                setFragment(WelcomeFragment.newInstance());
            }
        };
    }

    /**
     * Callbacks that happen when the user is being prompted.
     */
    private LanravoCallback<Activity> ssoAccountPickerCallback(FragmentActivity activity) {
        // Picker sign-in path. On success, home is launched only inside the runnable given to
        // checkDeferredFriendTournament, with a progress dialog shown first. On failure a dialog
        // offers forgot-password or a move to the sign-in fragment.
        return new LanravoCallback<Activity>(this, false, false) {
            @Override
            public void success(final Activity activity) {
                AccountAuthController authController =
                        AccountAuthController.getInstance(WelcomeActivity.this);

                util.checkDeferredFriendTournament(new Runnable() {
                    @Override
                    public void run() {
                        ProgressModalDialog.show(getSupportFragmentManager());
                        LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true,
                                false, true);
                    }
                });
            }

            @Override
            public void failure(final LanravoError lanravoError) {
                AlertDialog.Builder error = new AlertDialog.Builder(WelcomeActivity.this)
                        .setTitle(R.string.skz_sign_in_error_title)
                        .setMessage(R.string.skz_sign_in_error_prompt)
                        .setNegativeButton(R.string.skz_sign_in_error_forget,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        launchForgotPassword();
                                    }
                                })
                        .setPositiveButton(R.string.skz_sign_in_okay,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setFragment(new SignInFragment());
                                    }
                                });
                error.create().show();
            }
        };
    }

    /**
     * Scope annotation kept at runtime that ties bindings to one Component instance per activity.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface WelcomeActivityScope {

    }

    /**
     * Empty module; a new instance is passed to the builder on each inject call.
     */
    @dagger.Module
    public class ActivityModule {
    }

    @WelcomeActivityScope
    @Subcomponent(modules = {ActivityModule.class})
    public interface Component {

        void inject(WelcomeActivity welcomeActivity);

        @Subcomponent.Builder
        public interface Builder {
            @BindsInstance Builder welcomeActivity(
                    WelcomeActivity welcomeActivity);

            Builder activityModule(ActivityModule activityModule);

            Component build();
        }
    }
}
