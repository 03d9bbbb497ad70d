/*
 * Hosts the app's home screen: a React Native root view set up by the injected Controller, with
 * native fragments pushed over it into the contents container and tracked so they can be cleared
 * back to home. onCreate, onStart, onResume, onPause, onStop and onDestroy each call
 * isUnityDestroyed and skip most of their work when it returns true. Navigation requests from
 * React, push messages and launch intents are routed through gotoDestination, navigatePushMessage
 * and handleLaunchIntent. Outgoing events reach JavaScript through the static emitRCTDeviceEvent
 * methods, which rely on the static React instance manager that onCreate stores. Fragment work
 * requested after onSaveInstanceState is either committed allowing state loss or deferred to the
 * next onResume.
 */
package com.lanravo.activity.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.PixelUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.lanravo.R;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.GeneralTrophiesFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.PickAvatarFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.ShoutoutsFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.Contact;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.Player;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.UnityUtils;
import com.lanravo.util.UserUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.otto.Subscribe;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Serves as the React back-button fallback, the listener for password-reset and in-app
 * notification dialogs, the image-picker permission target, and its own Dagger injection entry
 * point.
 */
public class HomeActivity extends LanravoInternalActivity implements
        ForgotLoginDialog.ResetPasswordListener, InAppNotification.NotificationCallback,
        DefaultHardwareBackBtnHandler, SharedPreferences.OnSharedPreferenceChangeListener,
        OnImagePickerPermissionsCallback, ReactInstanceManager.ReactInstanceEventListener,
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent,
                HomeActivity> {

    /**
     * Session hooks driven by this activity: onResume calls onResumeSession and onPause calls
     * onPauseSession, both only when isUnityDestroyed returned false.
     */
    public interface CognitoLifecycleOwner {
        void onResumeSession();

        void onPauseSession();
    }

    /**
     * Delegate that holds the React root, push-notification and payment work for this activity;
     * setActivity is called in onCreate before any other member of it is used.
     */
    public interface Controller {
        void setActivity(HomeActivity homeActivity);

        ReactInstanceManager getReactInstanceManager();

        void setInitialUiVisibility(String deviceModel);

        void setupReactRootView(@Nullable Bundle bundle);

        void clearPushNotifications();

        void handlePushNotifications();

        void updateOtaAndThemeOnBackground();

        void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);

        void updatePayPalContext();

        void setupSystemUiVisibility(String deviceModel);

        void handlePendingPushMessageDeepLink();

        void handlePushMessageDeepLink(PushMessage pushMessage);

        String getChatRoom(PushMessage pushMessage);

        boolean useDeveloperSupport();

        void handleStoredNotifications();

        void onPushAvailable(PushMessage pushMessage);

        void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);

        void onChatClientConnectionChanged(boolean connected);
    }

    /**
     * Dagger bindings for this activity's subcomponent.
     */
    @Module
    abstract static class AbstractModule {
        AbstractModule() {
        }

        /**
         * Scoped to HomeActivityScope, so one controller instance is shared by every injection
         * through the same component, and each activity instance builds its own component in
         * inject.
         */
        @HomeActivityScope
        @Binds
        @NonNull
        public abstract Controller bindController(HomeActivityControllerImpl homeActivityControllerImpl);
    }

    /**
     * Scope annotation that ties bindings to a single HomeActivity component's lifetime.
     */
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface HomeActivityScope {
    }

    /**
     * Per-activity subcomponent built in inject from the application component, with the activity
     * itself bound as an instance through the builder.
     */
    @Subcomponent(modules = {ActivityModule.class, AbstractModule.class})
    @HomeActivityScope
    public interface Component extends AndroidInjector<HomeActivity> {

        @Subcomponent.Builder
        interface Builder {
            /**
             * Makes the HomeActivity available for injection into bindings such as the controller
             * implementation.
             */
            @BindsInstance
            Builder homeActivity(HomeActivity homeActivity);

            Builder activityModule(ActivityModule activityModule);

            Component build();
        }

        void inject(HomeActivity homeActivity);
    }

    /**
     * Empty module passed to the builder; it adds no bindings of its own.
     */
    @Module
    public class ActivityModule {
        public ActivityModule() {
        }
    }

    /**
     * Listener for one interstitial request made by showInterstitialForAdUnit; it closes the
     * progress modal, shows the ad once loaded and reports the outcome to the JavaScript callback.
     */
    class MopubEventsDelegate implements com.lanravo.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {
        /**
         * JavaScript callback, invoked with true after the ad is dismissed and false when loading
         * fails; null means no report is sent.
         */
        public com.facebook.react.bridge.Callback callback;
        /**
         * Activity that requested the ad; after dismissal it is finished if it is no longer the
         * current home activity, and it is cleared once the ad flow ends.
         */
        public HomeActivity delegate;

        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        }

        /**
         * Marks ads as ready and removes the spinner before showing, so the modal does not sit
         * above the ad.
         */
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.readyToDisplayAds = true;
            ProgressModalDialog.dismiss(HomeActivity.this.getSupportFragmentManager());
            // Shows the shared interstitial held by AdProviderMoPub, only when the instance passed
            // in reports ready.
            if (moPubInterstitial.isReady()) {
                AdProviderMoPub.mInterstitial.show();
            }
        }

        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            // Clearing the delegate here means a later dismissal cannot finish the activity for a
            // failed request.
            this.delegate = null;
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Mopub failed to load %s", new Object[]{moPubErrorCode.toString()}));
            ProgressModalDialog.dismiss(HomeActivity.this.getSupportFragmentManager());
            com.facebook.react.bridge.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.invoke(Boolean.valueOf(false));
            }
            // Releases the shared ad state so the next request starts from a fresh interstitial.
            AdProviderMoPub.onDestroy();
        }

        public MopubEventsDelegate(HomeActivity homeActivity) {
            this.delegate = homeActivity;
        }

        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            // Clears the ready flag as soon as the ad is on screen, so the same load is not
            // treated as still available.
            AdProviderMoPub.readyToDisplayAds = false;
        }

        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            // Tears down the shared ad first, then waits half a second before deciding whether to
            // finish the requesting activity.
            AdProviderMoPub.onDestroy();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Finishes the delegate only when it is non-null and differs from
                    // sHomeActivity, i.e. a replaced home activity is closed but the live one is
                    // kept.
                    if (!(HomeActivity.sHomeActivity == MopubEventsDelegate.this.delegate || MopubEventsDelegate.this.delegate == null)) {
                        MopubEventsDelegate.this.delegate.finish();
                    }
                    MopubEventsDelegate.this.delegate = null;
                }
            }, 500);
            // The success callback fires right away, before the delayed cleanup has run.
            com.facebook.react.bridge.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.invoke(Boolean.valueOf(true));
            }
        }
    }

    /**
     * Keeps the header views in step with the fragment back stack and sends back-view clicks to
     * onBackPressed.
     */
    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        /**
         * Runs onBackStackChanged once at construction so the header matches the stack before any
         * change event arrives.
         */
        public StackListener(FragmentManager fragmentManager, View backButton, View logo, View title) {
            this.mManager = fragmentManager;
            this.mBack = backButton;
            this.mLogo = logo;
            this.mTitle = title;
            this.mBack.setOnClickListener(this);
            onBackStackChanged();
        }

        public void onClick(View view) {
            HomeActivity.this.onBackPressed();
        }

        /**
         * With at most one back-stack entry the logo shows and the title hides; with two or more
         * the title shows instead; the back view is set to GONE in both cases.
         */
        public void onBackStackChanged() {
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                return;
            }
            mBack.setVisibility(View.GONE);
            mLogo.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code passed to the Google Play services error dialog in onResume.
     */
    private static final int GMS_REQUEST = 12345;
    private static final String NAVIGATOR = "navigator";
    private static final String PRESENT_DEEPLINK_FRIEND_TOURNAMENT = "PresentDeeplinkFriendTournament";
    /**
     * Request code for the screen-capture intent; onActivityResult matches it to release the
     * waiting caller.
     */
    private static final int SCREEN_RECORDING_PERMISSION_CODE = 17;
    private static final String USER_ID = ".userID";
    /**
     * Reset to false on every onResume.
     */
    private static boolean hasMatchResult = false;
    /**
     * True between onStart and onStop, unless the Unity check made those methods return early.
     */
    static boolean isActive;
    public static boolean mIsGalaxyS8 = false;
    public static boolean mIsLandscape;
    /**
     * Static, so the welcome-back check runs at most once per process however many times this
     * activity is recreated.
     */
    private static boolean sHasCheckedWelcomeBack = false;
    /**
     * Most recently created instance, read by static helpers and the ad delegate; onDestroy clears
     * it only when it still points to the instance being destroyed.
     */
    private static HomeActivity sHomeActivity;
    /**
     * Shared with the static emit methods; it is set from the controller in onCreate and stays
     * null if onCreate returned early for Unity.
     */
    private static ReactInstanceManager sReactInstanceManager;
    private static boolean sShouldCheckWelcomeBack = false;
    /**
     * Channel id used both when building local notifications and when creating the channel, so the
     * two must match.
     */
    private String CHANNEL_ID = "lanravoNotification";
    private String CHANNEL_NAME = "syncNotification";
    /**
     * Callback stored by fetchDeviceContacts and answered by one of the invokeContactsCallback
     * methods.
     */
    private com.facebook.react.bridge.Callback mContactsCallback;
    private Component mHomeActivityComponent;
    /**
     * Guard against overlapping contact fetches; every path that answers the callback resets it to
     * false.
     */
    private boolean mIsFetchingContacts = false;
    /**
     * Set through onHomeScreenMountChanged and read by isHomeScreenMounted.
     */
    private boolean mIsHomeScreenMounted = false;
    private View mMatchStreamListView;
    /**
     * Fragments pushed over the home screen through navigateTo or addPushedFragment;
     * clearFragments removes each one and drops it from this set.
     */
    private Set<Fragment> mPushedFragments;
    private boolean mScreenRecordPermissionsAcquired = false;
    /**
     * Created with zero permits for each permission request, so the requester blocks until
     * onActivityResult releases it.
     */
    private Semaphore mScreenRecordingSemaphore;
    @Inject
    @NonNull
    LanravoActionManager mLanravoActionManager;
    @Inject
    @NonNull
    LanravoApi mLanravoApi;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject
    @NonNull
    UserApi mUserApi;
    private NotificationChannel mChannel;
    /**
     * One pending fragment action saved while state was saved; onResume runs and clears it, and a
     * newer deferral replaces an older one.
     */
    private Runnable deferredTransaction;
    @Inject
    @NonNull
    CognitoLifecycleOwner mCognitoLifecycleOwner;
    @Inject
    @NonNull
    Controller mController;
    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;
    private boolean mDidNavigatePush;
    private MotionEvent mMatchStreamFirstTouchEvent;
    private MotionEvent mMatchStreamLastTouchEvent;
    @Inject
    @NonNull
    LanravoReactNativeController mReactController;
    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;
    private ReactApplicationContext reactContext;
    private LanravoAudioController lanravoAudioController;
    private boolean isActivityFirstCreated;
    private PermissionListener listener;
    private boolean isRegistered = false;
    /**
     * Ensures setupBackground loads the background image only once, whether it succeeds from
     * onCreate or later from onReactContextInitialized.
     */
    private boolean hasSetupBackground = false;
    /**
     * True between onSaveInstanceState and the next onStart, onResume or onRestoreInstanceState;
     * while true, dialog commits are deferred instead of shown.
     */
    private boolean mStateSaved = false;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, HomeActivity activity) {
        mHomeActivityComponent = component.homeActivityBuilder().homeActivity(activity).activityModule(
                new ActivityModule()).build();
        mHomeActivityComponent.inject(this);
    }

    /**
     * Fallback React calls when JavaScript does not handle back: with no native fragments stacked
     * the chat disconnects and the app exits after 300 ms, otherwise the top fragment is popped.
     */
    public void invokeDefaultOnBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            LanravoModule.disconnectChat();
            GameUtils.exitLanravoWithDelay(this, 300);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setPermissionListener(PermissionListener permissionListener) {
        listener = permissionListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the registered listener before the framework handles it.
        PermissionListener permissionListener = listener;
        if (permissionListener != null) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Startup order matters: Dagger is initialised and fields injected before super.onCreate, and
     * the controller receives the activity before any other controller call.
     */
    public void onCreate(Bundle savedInstanceState) {
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        mController.setActivity(this);
        sHomeActivity = this;
        // Registered here and unregistered in onDestroy, which does so before its Unity check so
        // the pair always matches.
        LanravoUserPreferences.instance(this).registerOnSharedPreferenceChangeListener(this);
        lanravoAudioController = LanravoAudioController.getInstance(this);
        LanravoAudioController.setSFXSound(R.raw.sound_win_skz);
        ContraUtils.log(getClass().getSimpleName(), "d", "onCreate");
        // When the Unity activity is gone, everything after this point is skipped, including React
        // setup and the layout.
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onCreate skip for Unity");
            return;
        }
        mLanravoPreferences.setOnSaveAccountScreen(false);
        // Stored statically so the static emit helpers and later lifecycle calls can reach React.
        sReactInstanceManager = mController.getReactInstanceManager();
        mController.updateOtaAndThemeOnBackground();
        if (mController.useDeveloperSupport()) {
            Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
        }
        setContentView(R.layout.activity_home);
        String str = "plow_type";
        // Comparing string forms matches plow_type given as the integer 123 or the string "123"; a
        // missing key gives "null", so the activity stays portrait.
        if (bundle != null && String.valueOf(123).equals(String.valueOf(bundle.get(str)))) {
            // For this launch type the saved orientation preference picks sensor landscape when it
            // is "landscape", and portrait for any other value.
            if (LanravoPreferences.instance(this).getLanravoOrientation().equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Created before any navigation can call navigateTo, which adds to this set.
        mPushedFragments = new HashSet<>();
        mLanravoApi.getReplaySettings(replaySettingsCallback());
        PushRegistrationService.register(getApplicationContext());
        User user = mLanravoUserPreferences.getUser();
        if (user != null) {
            // Check-in result is only logged; the false flag is passed to LanravoCallback on both
            // success and failure paths.
            mUserApi.userCheckin(user.getId(), new UserApi.DummyRequest(),
                    new LanravoCallback<Response>(this, false) {
                        public void success(Response dummyResponse) {
                            ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                        }

                        public void failure(LanravoError error) {
                            ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                        }
                    });
        }
        isActivityFirstCreated = true;
        // These handlers read the local bundle, which Intent.getExtras returns as a copy, so
        // removing the extras below does not affect them.
        toggleFTUETutorialsForSSOUser(bundle);
        toggleWelcomeBackCheck(bundle);
        mController.setupReactRootView(bundle);
        handleHomeScreenSuspensionForPLOW(bundle);
        // Removing the one-shot launch flags from the intent keeps later reads of getIntent, such
        // as in onResume, from acting on them again.
        getIntent().removeExtra("USER_DID_LOGIN");
        getIntent().removeExtra("LAUNCH_SSO");
        getIntent().removeExtra("BEGIN_FTUE_MATCH");
        getIntent().removeExtra("FTUE_TOURNAMENT");
        setupPermanentNavMenu();
        setupBackground();
        mController.setupSystemUiVisibility(Build.MODEL);
        // A pending deep-link host is processed in preference to a pending deep-link intent;
        // onResume repeats the same choice with true instead of false.
        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(false);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(false);
        }
        mSKZCrashlyticsUtils.updateCrashlyticsData();
        ContraUtils.log(getClass().getSimpleName(), "d", "onCreate completed");
    }

    /**
     * Turns off tutorials only when the launch bundle says the user just logged in.
     */
    private void toggleFTUETutorialsForSSOUser(Bundle bundle) {
        if (bundle != null && bundle.getBoolean("USER_DID_LOGIN", false)) {
            LanravoModule.disableTutorialsForLogin(getApplicationContext());
        }
    }

    /**
     * Only ever sets the static flag to true; it is never reset here, so one such launch enables
     * the welcome-back check for the process.
     */
    private void toggleWelcomeBackCheck(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("SHOULD_CHECK_WELCOME_BACK", false)) {
                sShouldCheckWelcomeBack = true;
            }
        }
    }

    /**
     * When plow_type is present and the saved preference allows it, the home screen state is
     * suspended and marked mounted; otherwise the preference is set to true for the next launch.
     */
    private void handleHomeScreenSuspensionForPLOW(Bundle bundle) {
        LanravoPreferences instance = LanravoPreferences.instance(this);
        String str = "plow_type";
        if (bundle == null || bundle.get(str) == null || !instance.shouldSuspendHomeActivityState()) {
            instance.setSuspsendHomeActivityState(true);
        } else {
            LanravoModule.suspendHomeScreenState(true);
            onHomeScreenMountChanged(true);
        }
    }

    /**
     * Dims the system navigation controls on the decor view.
     */
    private void setupPermanentNavMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * super is not called here, so the framework's default view-state restore does not run through
     * this override.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mStateSaved = false;
        ContraUtils.log(getClass().getSimpleName(), "d", "onRestoreInstanceState");
    }

    /**
     * Needs a React context with an active catalyst instance; if that is missing at onCreate,
     * onReactContextInitialized calls this again.
     */
    private void setupBackground() {
        ReactInstanceManager reactInstanceManager = sReactInstanceManager;
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null &&
                sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance()
                && !hasSetupBackground) {
            hasSetupBackground = true;
            ImageView imageView = byId(R.id.background_container);
            Object background = LanravoStyleManager.getBackground(this);
            // The style manager may return a Drawable, applied directly, or a Uri, loaded through
            // Glide with full disk caching and centre crop; any other value leaves the background
            // unchanged.
            if (background instanceof Drawable) {
                imageView.setBackground((Drawable) background);
            } else if (background instanceof Uri) {
                Glide.with(imageView.getContext().getApplicationContext()).load(
                        (Uri) background).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
            }
        }
    }

    /**
     * Converts a React bounds map from dp to pixels; at density 2, x=10, y=20, width=100,
     * height=50 gives a 200x100 view with left margin 20 and top margin 40, with fractions
     * truncated by the int casts.
     */
    private FrameLayout.LayoutParams getContentViewLayoutParams(ReadableMap viewBounds) {
        float top = PixelUtil.toPixelFromDIP(viewBounds.getDouble("y"));
        float left = PixelUtil.toPixelFromDIP(viewBounds.getDouble("x"));
        float width = PixelUtil.toPixelFromDIP(viewBounds.getDouble("width"));
        float height = PixelUtil.toPixelFromDIP(viewBounds.getDouble("height"));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                new ViewGroup.LayoutParams((int) width, (int) height));
        layoutParams.setMargins((int) left, (int) top, 0, 0);
        return new FrameLayout.LayoutParams(layoutParams);
    }

    /**
     * Shows the dialog and refreshes the user at once when state is not saved; after
     * onSaveInstanceState the same two steps are deferred to onResume, because showing a dialog
     * then would throw.
     */
    public void showPromoCodeCongrats(ReadableMap promoClaimed) {
        PromoClaimedDialog claimedFrag = PromoClaimedDialog.newInstance(PromoCode.createFromReadableMap(promoClaimed));
        final String str = "claimed";
        if (!mStateSaved) {
            claimedFrag.show(getSupportFragmentManager(), str);
            UserUtils.updateUser(this);
            return;
        }
        ContraUtils.log(getClass().getSimpleName(), "d",
                "deferring promo code congrats, onSaveInstanceState has fired");
        deferredTransaction = () -> {
            claimedFrag.show(getSupportFragmentManager(), str);
            UserUtils.updateUser(this);
        };
    }

    /**
     * Maps a destination name from React to a native fragment, dialog, React event or tab switch;
     * fragment destinations go through navigateTo, tab destinations first clear pushed fragments.
     */
    public void gotoDestination(String navDestination, ReadableMap navParams, ReadableMap props) {
        switch (navDestination) {
            case "AccountBalance":
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: MENU_ACCOUNT_BALANCE", new Object[0]));
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_ACCOUNT_BALANCE");
                navigateTo(new UserTransactionsFragment());
                break;
            case "ChangePassword":
                new UpdatePasswordDialog().show(getSupportFragmentManager(), "ChangePassword");
                break;
            case "Trophies":
                // Without props the general trophy home opens; with props only a user_id of String
                // or Number type opens the per-user screen, and any other type leads nowhere.
                if (props == null) {
                    navigateTo(new TrophyHomeFragment());
                    break;
                } else {
                    GeneralTrophiesFragment trophiesFragment = new GeneralTrophiesFragment();
                    ReadableType userIdType = props.getType("user_id");
                    Bundle bundle = new Bundle();
                    String str = ".userID";
                    if (userIdType == ReadableType.String) {
                        bundle.putString(str, String.valueOf(props.getString("user_id")));
                        trophiesFragment.setArguments(bundle);
                        navigateTo(trophiesFragment);
                        break;
                    } else if (userIdType == ReadableType.Number) {
                        // Numeric ids are read as int, so 42 from JavaScript becomes the string
                        // "42" under the same key as the string case.
                        bundle.putString(str, String.valueOf(props.getInt("user_id")));
                        trophiesFragment.setArguments(bundle);
                        navigateTo(trophiesFragment);
                        return;
                    } else {
                        return;
                    }
                }
            case "SwitchAccounts":
                new SwitchAccounts().show(getSupportFragmentManager(), "SwitchAccounts");
                break;
            case "Logout":
                mLanravoActionManager.logOut();
                break;
            case "ContactUs":
                // Null props give a null mapping for the support-ticket instance.
                navigateTo(ContactUsFragment.newSupportTicketInstance(getSupportTicketMappingFromReadableMap(props)));
                break;
            case "HelpCenterMenu": {
                HelpFragment helpFragment = new HelpFragment();
                // All string, number and boolean props are copied into the help fragment's
                // arguments by setArguments.
                if (props != null) {
                    new Bundle().putString("navigator", String.valueOf(props.getString("navigator")));
                    setArguments(helpFragment, props);
                }
                navigateTo(helpFragment);
                break;
            }
            case "PurchaseTaunt":
                navigateTo(ShoutoutsFragment.newInstance());
                break;
            case "EditProfile":
                navigateTo(PickAvatarFragment.newInstance(R.layout.fragment_edit_profile, R.drawable.bg_unlocked, true));
                break;
            case "Friends":
                navigateTo(new FriendsFragment());
                break;
            case "EmailVerification":
                navigateTo(new VerifyEmailDialog());
                break;
            case "SignIn":
                runOnUiThread(() -> SignInFragment.show(getSupportFragmentManager()));
                break;
            case "SideMenu":
                ContraUtils.log("HomeActivity", "i", "Side Menu is no longer Native. Please use the OTA version.");
                break;
            case "Ticketz":
                // Opens the Ticketz screen only while the module instance exists; otherwise
                // nothing happens.
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();
                    break;
                } else {
                    return;
                }
            case "FTjoin":
                // Needs props with matchId and userId, both read as strings, before emitting the
                // results event to React.
                clearFragments();
                WritableMap matchParams = new WritableNativeMap();
                matchParams.putString("matchId", props.getString("matchId"));
                matchParams.putString("userId", props.getString("userId"));
                this.mReactController.emit("DisplayMatchResultsFromDeepLink", matchParams);
                break;
            case "FTinvite":
                clearFragments();
                // Passes the props through unchanged as the event payload.
                mReactController.emit("PresentDeeplinkFriendTournament", props);
                break;
            case "Leagues":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.LEAGUES);
                break;
            case "Play":
                clearFragments();
                ReactHomeFragment.goToMatchSelect();
                break;
            case "Store":
                clearFragments();
                // Opens the store through the home fragment with argument 1.
                ReactHomeFragment.gotoStore(1);
                break;
            case "Home":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.HOME);
                break;
            case "Stream":
                clearFragments();
                break;
            case "ChangeUsername":
                UpdateUsernameDialog dialog = new UpdateUsernameDialog();
                // Username updates are reported to a default listener built with this activity.
                dialog.setUpdateListener(new DefaultUsernameUpdateListener(this));
                dialog.show(getSupportFragmentManager(), "ChangeUsername");
                break;
            case "ReplayBeta":
                navigateTo(new ReplayBetaFragment());
                break;
            default:
                // Any other name is treated as a fragment class, only inside the com.lanravo
                // package; it needs a public no-argument constructor, and any failure, including a
                // class that is not a Fragment, is logged and skipped.
                if (navDestination.startsWith("com.lanravo.")) {
                    try {
                        Fragment fragment = (Fragment) Class.forName(navDestination).getConstructor().newInstance();
                        if (props != null) {
                            setArguments(fragment, props);
                        }
                        navigateTo(fragment);
                    } catch (Exception unused) {
                        ContraUtils.log(getClass().getSimpleName(), "d",
                                "exception thrown instantiating fragment");
                    }
                }
                break;
        }
    }

    /**
     * Copies only the support-ticket keys that are present; initialFunction is read as an int and
     * stored as text, so 3 becomes "3", and a null map returns null.
     */
    private HashMap<String, String> getSupportTicketMappingFromReadableMap(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        if (readableMap.hasKey("initialFunction")) {
            hashMap.put("initialFunction", String.valueOf(readableMap.getInt("initialFunction")));
        }
        if (readableMap.hasKey("initialText")) {
            hashMap.put("initialText", readableMap.getString("initialText"));
        }
        if (readableMap.hasKey("reportedPlayerId")) {
            hashMap.put("reportedPlayerId", readableMap.getString("reportedPlayerId"));
        }
        if (readableMap.hasKey("matchId")) {
            hashMap.put("matchId", readableMap.getString("matchId"));
        }
        if (readableMap.hasKey("reportedMessageId")) {
            hashMap.put("reportedMessageId", readableMap.getString("reportedMessageId"));
        }
        if (readableMap.hasKey("messagePlaceholderText")) {
            hashMap.put("messagePlaceholderText", readableMap.getString("messagePlaceholderText"));
        }
        return hashMap;
    }

    /**
     * Replaces any existing arguments with a new bundle of the map's boolean, number and string
     * entries; nulls, maps and arrays are skipped, and numbers are stored as floats, so 3 arrives
     * as 3.0f and must be read with getFloat.
     */
    void setArguments(Fragment instance, ReadableMap props) {
        instance.setArguments(new Bundle());
        ReadableMapKeySetIterator keySetIterator = props.keySetIterator();
        while (keySetIterator.hasNextKey()) {
            String nextKey = keySetIterator.nextKey();
            ReadableType type = props.getType(nextKey);
            if (type == ReadableType.Boolean) {
                instance.getArguments().putBoolean(nextKey, props.getBoolean(nextKey));
            } else if (type == ReadableType.Number) {
                instance.getArguments().putFloat(nextKey, (float) props.getDouble(nextKey));
            } else if (type == ReadableType.String) {
                instance.getArguments().putString(nextKey, props.getString(nextKey));
            }
        }
    }

    public void gotoHome() {
        clearFragments();
    }

    /**
     * Returns true only when a non-null fragment was removed without an exception; the commit
     * allows state loss so it can run after onSaveInstanceState.
     */
    private boolean hideFragment(Fragment instance) {
        try {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            if (instance != null) {
                beginTransaction.remove(instance);
                beginTransaction.commitAllowingStateLoss();
                return true;
            }
        } catch (Exception e) {
            ContraUtils.log(getClass().getSimpleName(), "w", "Clear fragment failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Iterates over a copy because each removal may run at once when already on the UI thread, and
     * removing from the set while iterating it would throw.
     */
    public void clearFragments() {
        for (Fragment instance : new HashSet<>(mPushedFragments)) {
            runOnUiThread(() -> {
                // A fragment stays tracked when its removal fails, so a later clear can try again.
                if (hideFragment(instance) && mPushedFragments.contains(instance)) {
                    mPushedFragments.remove(instance);
                }
            });
        }
    }

    /**
     * Tracks a fragment shown by other code so clearFragments also removes it.
     */
    public void addPushedFragment(Fragment instance) {
        mPushedFragments.add(instance);
    }

    /**
     * Each pushed fragment replaces the container's content and adds a back-stack entry, so back
     * returns to the previous fragment; the commit allows state loss and may run after
     * onSaveInstanceState.
     */
    public void navigateTo(Fragment instance) {
        mPushedFragments.add(instance);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left,
                R.anim.slide_out_right).replace(R.id.contents_container, instance).commitAllowingStateLoss();
    }

    protected void onStart() {
        super.onStart();
        ContraUtils.log(getClass().getSimpleName(), "d", "OnStart");
        // A started activity can commit fragments again, so deferred dialogs are no longer needed
        // from here on.
        mStateSaved = false;
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onStart skip for Unity");
            return;
        }
        lanravoAudioController.playLanravoBackgroundMusic(this);
        isActive = true;
        if (!isRegistered) {
            isRegistered = true;
        }
        // The badge is refreshed on both start and pause so it reflects the latest counts.
        updateAppBadgeCount();
    }

    protected void onStop() {
        super.onStop();
        ContraUtils.log(getClass().getSimpleName(), "d", "OnStop");
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onStop skip for dead Unity");
            return;
        }
        lanravoAudioController.stopLanravoBackgroundMusic();
        isActive = false;
        // Asks the controller to refresh OTA content and theme while the app is in the background.
        mController.updateOtaAndThemeOnBackground();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super so any dialog shown from now on goes through the deferral path.
        mStateSaved = true;
        ContraUtils.log(getClass().getSimpleName(), "d", "onSaveInstanceState");
    }

    protected void onDestroy() {
        super.onDestroy();
        LanravoUserPreferences.instance(this).unregisterOnSharedPreferenceChangeListener(this);
        lanravoAudioController.destroyLanravoBackgroundMusic();
        ContraUtils.log(getClass().getSimpleName(), "d", "onDestroy");
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onDestroy skip for dead Unity");
            return;
        }
        // Cleared only when the Unity check passes; on the early-return path the reference is
        // kept.
        mLanravoApi = null;
        // The push-notification clearing runs while holding this activity's monitor.
        synchronized (this) {
            mController.clearPushNotifications();
        }
        if (this == sHomeActivity) {
            sHomeActivity = null;
        }
    }

    /**
     * Returns true only for a Unity game whose activity is null, finishing or destroyed; non-Unity
     * games and a live Unity activity both return false.
     */
    private Boolean isUnityDestroyed() {
        if (LanravoPreferences.instance(this).isUnity()) {
            Activity unityActivity = UnityUtils.getUnityActivity();
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Unity Activity %s",
                    new Object[]{unityActivity}));
            if (unityActivity == null || unityActivity.isFinishing() || unityActivity.isDestroyed()) {
                if (unityActivity != null) {
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("Activity %s",
                            new Object[]{unityActivity.toString()}));
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("act.isFinishing() %b",
                            new Object[]{Boolean.valueOf(unityActivity.isFinishing())}));
                    ContraUtils.log(getClass().getSimpleName(), "d",
                            String.format("act.isDestroyed() %b", new Object[]{Boolean.valueOf(
                                    unityActivity.isDestroyed())}));
                } else {
                    ContraUtils.log(getClass().getSimpleName(), "d", "Activity was null, reboot Unity");
                }
                ContraUtils.log(getClass().getSimpleName(), "d", "Unity activity broken, return true");
                return Boolean.valueOf(true);
            }
            ContraUtils.log(getClass().getSimpleName(), "d", "Unity Activity was fetched, continue");
            return Boolean.valueOf(false);
        } else {
            ContraUtils.log(getClass().getSimpleName(), "d", "Not A Unity Game");
            return Boolean.valueOf(false);
        }
    }

    /**
     * Waits 300 ms, then starts the Unity activity, finishes this one and fades between them.
     */
    private void exitLanravoAndRebootUnity() {
        ContraUtils.log(getClass().getSimpleName(), "d", "Exit lanravo, start Unity");
        final HomeActivity act = this;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ContraUtils.log(HomeActivity.this.getClass().getSimpleName(), "d", "Exit lanravo runnable, start Unity");
                GameUtils.startUnityActivity(act);
                act.finish();
                act.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 300);
    }

    /**
     * Fetches game settings and ad unit settings in two independent requests; each success writes
     * into the global preferences and each failure is only logged.
     */
    private void updateGameSettings() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        this.mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            public void success(SettingCell[] settings, Response response) {
                prefGlobal.updateSettings(settings);
            }

            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
            }
        });
        this.mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this, false, false) {
            public void success(MoPubAdUnits[] units) {
                prefGlobal.updateMopubAdUnits(units);
            }

            public void failure(LanravoError lanravoError) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
            }
        });
    }

    /**
     * A new launch intent is handled immediately; onResume will also handle getIntent afterwards.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            ContraUtils.log(getClass().getSimpleName(), "d",
                    String.format("onNewIntent %s", new Object[]{intent.toString()}));
        }
        handleLaunchIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        mStateSaved = false;
        // mStateSaved is cleared first, so work below, including the deferred transaction, can
        // commit fragments.
        AppUtils.warnIfSandbox(this);
        ContraUtils.log(getClass().getSimpleName(), "d", "onResume");
        // Unlike the other lifecycle methods, resume also restarts Unity when its activity is
        // gone.
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onResume skip for Unity");
            exitLanravoAndRebootUnity();
            return;
        }
        ReactInstanceManager reactInstanceManager = sReactInstanceManager;
        if (reactInstanceManager != null) {
            // Resumes React with this activity as the default back-button handler.
            reactInstanceManager.onHostResume(this, this);
        }
        mCognitoLifecycleOwner.onResumeSession();
        mController.updatePayPalContext();
        updateGameSettings();
        ContraUtils.log(getClass().getSimpleName(), "d", "RESUME HOME SCREEN");
        hasMatchResult = false;
        // On any result other than SUCCESS a Play services error dialog is requested with
        // GMS_REQUEST.
        int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
            ContraUtils.log(getClass().getSimpleName(), "d", getResources().getString(R.string.skz_sign_in_google_services_available));
        } else {
            GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, this, GMS_REQUEST);
        }
        // Bus registrations here are undone in onPause, so @Subscribe methods such as
        // onPushAvailable receive events only while the activity is resumed.
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);
        PushRoutingService.PUSH_MESSAGE_BUS.register(this);
        mController.handleStoredNotifications();
        handleLaunchIntent(getIntent());
        isActivityFirstCreated = false;
        // Runs a dialog deferred by showPromoCodeCongrats and clears it, so it happens once.
        Runnable runnable = this.deferredTransaction;
        if (runnable != null) {
            runnable.run();
            this.deferredTransaction = null;
        }
        if (getIntent().getExtras() != null) {
            // isLaunchStore takes precedence; otherwise tag_balance is compared ignoring case,
            // with "cash" and "z" opening the store tab and "ticketz" opening Ticketz only while
            // the module instance exists.
            if (getIntent().getExtras().getBoolean("isLaunchStore", false)) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("cash")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("z")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("ticketz") && LanravoModule.getInstance() != null) {
                LanravoModule.getInstance();
                LanravoModule.pushTicketzOTA();
            }
        }
        handleSaveAccountFlow();
        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(true);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(true);
        }
    }

    /**
     * Starts the save-account flow when the preferences force it and that screen is not already
     * showing, passing age, account and email settings to React.
     */
    public void handleSaveAccountFlow() {
        LanravoPreferences instance = LanravoPreferences.instance(this);
        if (instance.shouldForceSaveAccount() && !instance.onSaveAccountScreen()) {
            WritableMap ageVerify = Arguments.createMap();
            ageVerify.putInt("minimumAge", 18);
            ageVerify.putString("titleText", "Enter Your Date of Birth");
            WritableMap saveAccount = Arguments.createMap();
            saveAccount.putBoolean("shouldShowNavigation", false);
            saveAccount.putBoolean("shouldShowOTANavBar", true);
            saveAccount.putBoolean("shouldCheckEmail", true);
            saveAccount.putBoolean("userDeposit", false);
            saveAccount.putBoolean("inPurchaseVCFlow", false);
            WritableMap emailVerify = Arguments.createMap();
            emailVerify.putBoolean("shouldCheckEmailVerify", false);
            emailVerify.putBoolean("shouldShowOTANavBar", false);
            LanravoModule.displaySaveAccountFlow(ageVerify, saveAccount, emailVerify, null);
        }
    }

    /**
     * Emits DisplayWelcomeBack only when requested by a launch, React has an active instance and
     * the intent has no plow_type; the check is then marked done even when nothing was emitted.
     */
    public void checkForWelcomeBack() {
        if (!sHasCheckedWelcomeBack && sShouldCheckWelcomeBack) {
            ReactInstanceManager reactInstanceManager = sReactInstanceManager;
            if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null && sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance() &&
                    !getIntent().hasExtra("plow_type")) {
                WritableNativeMap writableNativeMap = new WritableNativeMap();
                writableNativeMap.putString("userId", LanravoPreferences.instance(this).getCurrentUserId());
                emitRCTDeviceEvent("DisplayWelcomeBack", writableNativeMap);
            }
        }
        sHasCheckedWelcomeBack = true;
    }

    /**
     * A push message in the intent wins; it is removed before handling so later onResume calls
     * with the same intent do not open it again.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("pushMessage")) {
                PushMessage pushMessage = intent.getParcelableExtra("pushMessage");
                intent.removeExtra("pushMessage");
                mController.handlePushMessageDeepLink(pushMessage);
                return;
            }
            String str = "SYNC_LOCAL_NOTIFICATION";
            // Set by intents from sendLocalNotification; it switches React to the PLAY tab.
            if (intent.hasExtra(str) && intent.getBooleanExtra(str, false)) {
                emitRCTDeviceEvent("switchToTab", "PLAY");
            }
        }
    }

    /**
     * Called when the React home screen mounts or unmounts; a pending push deep link gets another
     * chance because it may have been waiting for the home screen.
     */
    public void onHomeScreenMountChanged(boolean newState) {
        mIsHomeScreenMounted = newState;
        mController.handlePendingPushMessageDeepLink();
        if (mController != null) {
            // Posted to the UI thread because this may be called from the React bridge thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    mController.setInitialUiVisibility(Build.MODEL);
                }
            });
        }
    }

    /**
     * A pending push deep link is retried after the chat connection state changes.
     */
    public void onChatClientConnectionChanged(boolean connected) {
        mController.onChatClientConnectionChanged(connected);
        mController.handlePendingPushMessageDeepLink();
    }

    @Subscribe
    public void onPushAvailable(PushMessage pushMessage) {
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("onPushAvailable: %s",
                new Object[]{pushMessage}));
        mController.onPushAvailable(pushMessage);
    }

    public void showInAppNotification(InAppNotification notification) {
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("InAppNotification: %s",
                new Object[]{notification}));
        // Shown inside frame_parent_layout rather than as a separate window.
        InAppNotification.show(notification, getSupportFragmentManager(), R.id.frame_parent_layout);
    }

    /**
     * Called when an in-app notification closes early, so the controller can process the remaining
     * pushes.
     */
    public void notificationDismissedEarly() {
        mController.handlePushNotifications();
    }

    /**
     * Resets to the home entry and unsuspends the home screen, then routes by the message's
     * navigation value; a null message, null navigation or empty deep-link URL goes to the HOME
     * tab and closes any progress modal.
     */
    public void navigatePushMessage(PushMessage pushMessage) {
        popBackStackHome();
        LanravoModule.suspendHomeScreenState(false);
        if (pushMessage == null || pushMessage.navigation == null || pushMessage.deepLinkUrl.equals("")) {
            navigateHomeToTab(ReactHomeFragment.Tab.HOME);
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            return;
        }
        // Unknown navigation values do nothing after the reset to home.
        switch (pushMessage.navigation) {
            case "chat":
                WritableNativeMap writableNativeMap = new WritableNativeMap();
                // The controller derives the chat room name from the message.
                writableNativeMap.putString("chatRoomName", this.mController.getChatRoom(pushMessage));
                writableNativeMap.putBoolean("isNotification", true);
                emitRCTDeviceEvent("ShowChatMenu", writableNativeMap);
                return;
            case "invite":
                navigateTo(new FriendsFragment());
                return;
            case "leaderboard":
                navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
                return;
            case "news":
                emitRCTDeviceEvent("LaunchLanravoNews");
                return;
            case "promo":
                // Only the code query parameter is sent; a deep-link URL whose query is code=ABC
                // emits redeemPromoCode with "ABC".
                emitRCTDeviceEvent("redeemPromoCode", Uri.parse(pushMessage.deepLinkUrl).getQueryParameter("code"));
                return;
            case "store":
                navigateHomeToTab(ReactHomeFragment.Tab.STORE);
                return;
            case "tournament":
                navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                return;
            case "trophies":
                LanravoModule.sendShowTrophies(null);
                return;
            default:
                return;
        }
    }

    /**
     * Posted to the main looper and popped with flags 0, which removes every entry above the one
     * named "home" and keeps that entry; with no such entry nothing is popped.
     */
    private void popBackStackHome() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    getSupportFragmentManager().popBackStackImmediate("home", 0);
                }
            });
        } catch (IllegalStateException unused) {
            ContraUtils.log(getClass().getSimpleName(), "e", "Error on checking state");
        }
    }

    /**
     * All emit overloads share one path, which drops the event when React has no instance manager
     * or no current context; events are not queued for later.
     */
    public static void emitRCTDeviceEvent(String eventName) {
        emitWithRCTDeviceEventEmitter(eventName, null);
    }

    public static void emitRCTDeviceEvent(String eventName, boolean data) {
        emitWithRCTDeviceEventEmitter(eventName, Boolean.valueOf(data));
    }

    public static void emitRCTDeviceEvent(String eventName, String data) {
        emitWithRCTDeviceEventEmitter(eventName, data);
    }

    public static void emitRCTDeviceEvent(String eventName, WritableMap writableMap) {
        emitWithRCTDeviceEventEmitter(eventName, writableMap);
    }

    private static void emitWithRCTDeviceEventEmitter(String eventName, Object obj) {
        if (sReactInstanceManager != null) {
            ReactContext currentReactContext = sReactInstanceManager.getCurrentReactContext();
            if (currentReactContext != null) {
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(
                        eventName, obj);
            }
        }
    }

    /**
     * May return null before any instance is created or after the current one is destroyed.
     */
    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    @VisibleForTesting
    public static void setMockHomeActivityForTesting(HomeActivity homeActivity) {
        sHomeActivity = homeActivity;
    }

    protected void onPause() {
        super.onPause();
        LanravoPreferences.instance(this);
        ContraUtils.log(getClass().getSimpleName(), "d", "onPause");
        if (isUnityDestroyed().booleanValue()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onPause skip for dead Unity");
            return;
        }
        // React is not paused while sync matchmaking is running, and an AssertionError from
        // pausing is printed rather than allowed to crash.
        if (sReactInstanceManager != null && !mLanravoUserPreferences.isCurrentlySyncMatchmaking()) {
            try {
                sReactInstanceManager.onHostPause(this);
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }
        mCognitoLifecycleOwner.onPauseSession();
        SingletonBus.INSTANCE.unregister(this);
        SingletonBus.INSTANCE.setPaused(true);
        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);
        updateAppBadgeCount();
        try {
            // Writes pending WebView cookies to storage before the app may be killed in the
            // background.
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            ContraUtils.log(getClass().getSimpleName(), "e",
                    "Error storing cookies " + e.getMessage());
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 82 is the menu key, which opens the React Native dev options
        if (!(sReactInstanceManager == null || !sReactInstanceManager.getDevSupportManager().getDevSupportEnabled() || keyCode != KeyEvent.KEYCODE_MENU)) {
            sReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Resets to the home tab first, then pushes the given fragment when it is not null.
     */
    private void navigateToHomeThenFragment(final Fragment instance) {
        navigateHome();
        if (instance != null) {
            navigateTo(instance);
        }
    }

    /**
     * Pops native fragments to the home entry, tells React to pop its navigator to root, then
     * switches tab.
     */
    public void navigateHomeToTab(ReactHomeFragment.Tab t) {
        popBackStackHome();
        emitRCTDeviceEvent("PopMainNavigatorToRoot");
        ReactHomeFragment.switchToTab(t, false);
    }

    public void navigateHome() {
        navigateHomeToTab(ReactHomeFragment.Tab.HOME);
    }

    /**
     * Starts the tab tutorial and removes pushed fragments so the tutorial is not covered.
     */
    public void showMainTutorial() {
        LanravoModule.startTabTutorial();
        clearFragments();
    }

    /**
     * Shows the progress modal, waits 300 ms, then on the UI thread opens a replay; both players
     * are needed for the two-player form, otherwise only the match is passed.
     */
    public void gotoReplay(Match match, ReadableMap player1, ReadableMap player2) {
        ProgressModalDialog.show(getSupportFragmentManager());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressModalDialog.dismiss(getSupportFragmentManager());
                        if (player1 == null || player2 == null) {
                            navigateTo(WatchReplayFragment.newInstance(match, false));
                            return;
                        }
                        ArrayList<Player> arrayList = new ArrayList<>();
                        arrayList.add(Player.createFromReadableMap(player1));
                        arrayList.add(Player.createFromReadableMap(player2));
                        navigateTo(WatchReplayFragment.newInstance(arrayList, match, false));
                    }
                });
            }
        }, 300);
    }

    /**
     * Same flow as gotoReplay with the replay fragment's final flag set to true.
     */
    public void gotoReplayFromPLOW(Match match, ReadableMap player1, ReadableMap player2) {
        ProgressModalDialog.show(getSupportFragmentManager());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressModalDialog.dismiss(getSupportFragmentManager());
                        if (player1 == null || player2 == null) {
                            navigateTo(WatchReplayFragment.newInstance(match, true));
                            return;
                        }
                        ArrayList<Player> arrayList = new ArrayList<>();
                        arrayList.add(Player.createFromReadableMap(player1));
                        arrayList.add(Player.createFromReadableMap(player2));
                        navigateTo(WatchReplayFragment.newInstance(arrayList, match, true));
                    }
                });
            }
        }, 300);
    }

    /**
     * Builds a SEND chooser with the subject and text; the media file comes from a screenshot when
     * captureScreen is true, otherwise from mediaUrl unless it is null or empty.
     */
    public void presentShareView(String defaultText, String iosURL, String url, String mediaUrl, boolean captureScreen) {
        File mediaFile;
        if (captureScreen) {
            mediaFile = takeScreenshot();
        } else if (mediaUrl == null || mediaUrl.equals("")) {
            mediaFile = null;
        } else {
            mediaFile = getImageFile(mediaUrl);
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.SUBJECT", defaultText);
            intent.putExtra("android.intent.extra.TEXT", iosURL);
            if (mediaFile != null) {
                // The file is shared through the app's FileProvider authority, and the read grant
                // lets the receiving app open it.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(
                        this, getPackageName() + ".com.lanravo.fileprovider", mediaFile));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share image using"));
            mediaFile.deleteOnExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visible fragments that monitor back presses get the first chance; then native fragments are
     * popped, and with none left React handles back, falling back to the default only when there
     * is no React instance manager.
     */
    public void onBackPressed() {
        if (!checkBackMonitors()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Popping the last entry returns to the home screen, so home is told it is
                // appearing before the pop.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    homeActivityIsAppearing();
                }
                getSupportFragmentManager().popBackStack();
            } else if (sReactInstanceManager != null) {
                sReactInstanceManager.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Tells React the home screen appeared and, when a user is saved, requests that user's
     * profile; the response is not used in this method.
     */
    public void homeActivityIsAppearing() {
        LanravoModule.sendHomeScreenDidAppear();
        User user = LanravoUserPreferences.instance(this).getUser();
        if (user == null) {
            return;
        }
        this.mUserApi.getUserProfile(user.getId(), new retrofit.Callback<UserProfile>() {
            public void success(UserProfile profile, Response response) {
            }

            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Walks fragments from the last added to the first, so the top visible monitor that consumes
     * back stops the search.
     */
    private boolean checkBackMonitors() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible() && (fragment instanceof BackStackMonitor) &&
                    ((BackStackMonitor) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a progress modal until the ad loads or fails; the callback gets true after the ad is
     * dismissed and false if it fails to load.
     */
    public void showInterstitialForAdUnit(String mopubID, com.facebook.react.bridge.Callback callback) {
        ProgressModalDialog.show(getSupportFragmentManager());
        MopubEventsDelegate del = new MopubEventsDelegate(this);
        del.callback = callback;
        AdProviderMoPub.displayAdForUnit(sHomeActivity, mopubID, del);
    }

    /**
     * Removes itself as listener so this setup runs once per registration; it also retries the
     * welcome-back check and the background that onCreate could not set up without React.
     */
    public void onReactContextInitialized(ReactContext context) {
        checkForWelcomeBack();
        sReactInstanceManager.removeReactInstanceEventListener(this);
        setupBackground();
    }

    /**
     * Confirms to the user that the reset email request was sent.
     */
    public void resetPasswordRequestSent() {
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false).show(
                getSupportFragmentManager());
    }

    /**
     * Reads window root views through reflection on the hidden WindowManagerGlobal and treats the
     * last one as topmost, so a dialog over the activity is captured; any failure, including an
     * empty list, falls back to this activity's decor root view.
     */
    private View getTopMostRootView() {
        try {
            Class<?> wmClazz = Class.forName("android.view.WindowManagerGlobal");

            Object windowManager = wmClazz.getMethod("getInstance").invoke(null);

            Method getViewRootNames = wmClazz.getMethod("getViewRootNames");
            Method getRootView = wmClazz.getMethod("getRootView", String.class);

            String[] rootNames = (String[]) getViewRootNames.invoke(windowManager);

            View[] rootViews = new View[rootNames.length];
            for (int i = 0; i < rootNames.length; ++i) {
                rootViews[i] = (View) getRootView.invoke(windowManager, rootNames[i]);
                ContraUtils.log("HomeActivity", "d", "Found root view: " + rootNames[i] + ": " + rootViews[i]);
            }

            return rootViews[rootViews.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return getWindow().getDecorView().getRootView();
        }
    }

    /**
     * Copies the drawing cache into a new bitmap before turning the cache off, then writes it as a
     * JPEG; returns null if any step before the temp file is created fails.
     */
    private File takeScreenshot() {
        File output = null;
        try {
            View view = getTopMostRootView();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            output = getLanravoFileDirectory();
            compressBitmapToFile(output, bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return output;
    }

    private File getImageFile(String path) {
        if (path.substring(0, 4).equals("file")) {
            path = path.substring(7);
        } else {
            System.err.println("file not found; did this url go through ImageHelperModule?");
        }
        return new File(path);
    }

    /**
     * Returns a new uniquely named temp file in the cache's lanravo_images folder, creating the
     * folder when needed, or null when creation fails.
     */
    private File getLanravoFileDirectory() {
        File storage = null;
        try {
            File lanravoCacheDir = new File(getApplicationContext().getCacheDir(), "lanravo_images");
            if (!lanravoCacheDir.exists()) {
                lanravoCacheDir.mkdirs();
            }
            storage = File.createTempFile("Lanravo", ".jpg", lanravoCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storage;
    }

    /**
     * Writes JPEG at quality 90; write errors are printed and the file is left as it is.
     */
    private void compressBitmapToFile(File file, Bitmap bitmap) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the support fragment manager to callers holding this activity.
     */
    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Stores the fetched replay settings and the beta flag in global preferences; failure is only
     * logged.
     */
    private retrofit.Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return new retrofit.Callback<ReplaySettings>() {
            public void success(ReplaySettings t, Response response) {
                ContraUtils.log(getClass().getSimpleName(), "d", "Got replay settings: " + t.toString());
                prefGlobal.updateReplaySettings(t);
                prefGlobal.setReplayBetaEnabled(t.getBetaEnabled());
            }

            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "d", "No response for replay settings");
            }
        };
    }

    /**
     * Requests screen-capture permission when none is held and no replay result data exists, then
     * blocks the calling thread until onActivityResult releases the semaphore; it must not run on
     * the main thread, which has to stay free to deliver that result.
     */
    public void checkScreenRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !mScreenRecordPermissionsAcquired
                && LanravoContext.getReplayResultData() == null) {
            mScreenRecordingSemaphore = new Semaphore(0);
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent captureIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        captureIntent = ((MediaProjectionManager)
                                getSystemService("media_projection")).createScreenCaptureIntent();
                    }
                    startActivityForResult(captureIntent, SCREEN_RECORDING_PERMISSION_CODE);
                }
            });
            // Blocks until onActivityResult delivers the screen capture permission result
            mScreenRecordingSemaphore.acquireUninterruptibly();
        }
    }

    /**
     * Routes results by request code to the payment, billing or React handlers, or to the
     * screen-capture waiter; other codes go to the framework.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == LanravoReactBridge.PAY_PAL_REQUEST_ID) {
            mController.handlePayPalActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 32459) {
            mController.onBillingPackageActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == SCREEN_RECORDING_PERMISSION_CODE) {
            // Permission data is stored only on RESULT_OK, but the waiter is released for every
            // result so it never stays blocked.
            if (resultCode == Activity.RESULT_OK) {
                LanravoContext.setReplayPermissions(resultCode, intent);
            }
            mScreenRecordingSemaphore.release();
        } else if (requestCode == 13002) {
            sReactInstanceManager.onActivityResult(this, requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * True when the global settings include a tutorial image URL.
     */
    public boolean isTutorialExists() {
        return LanravoPreferences.instance(this).getSettings().containsKey("tutorial_image_url");
    }

    /**
     * Sums unread support messages, unclaimed trophies and one more for a pending LTO; for example
     * 2 messages, 3 trophies and an LTO give a badge of 6, and with no user the support count is
     * 0.
     */
    private void updateAppBadgeCount() {
        int supportCount;
        if (this.mLanravoUserPreferences.getUser() != null) {
            supportCount = this.mLanravoUserPreferences.getUser().getUnreadSupportMessageCount();
        } else {
            supportCount = 0;
        }
        int trophyCount = this.mLanravoUserPreferences.getUnclaimedTrophies();
        int count = mLanravoUserPreferences.getShouldShowLTO() ? 1 : 0;
        ApplicationBadgeManager.setAppBadgeCount(getApplicationContext(),
                supportCount + trophyCount + count);
    }

    /**
     * Ignored while a fetch is in progress; otherwise the callback and context are kept and
     * answered at once with contacts or a permission error.
     */
    public void fetchDeviceContacts(com.facebook.react.bridge.Callback callback, ReactApplicationContext context) {
        if (!mIsFetchingContacts) {
            reactContext = context;
            mContactsCallback = callback;
            mIsFetchingContacts = true;
            if (LanravoApplicationDelegate.getPermissionUtils().hasPermission("android.permission.READ_CONTACTS")) {
                invokeContactsCallbackWithDeviceContacts();
            } else {
                invokeContactsCallbackWithPermissionDenied();
            }
        }
    }

    /**
     * Joins contacts in three passes: phone and email rows keyed by raw contact id, raw contacts
     * mapping those lists onto aggregate contact ids, then each contact with its name; raw
     * contacts 11 and 12 of contact 7 with phones a and b give contact 7 both numbers.
     */
    private void invokeContactsCallbackWithDeviceContacts() {
        ContentResolver contentResolver = reactContext.getContentResolver();
        HashMap<Long, ArrayList<String>> phoneNumbersByRawContactId = new HashMap<>();
        HashMap<Long, ArrayList<String>> emailsByRawContactId = new HashMap<>();
        HashMap<Long, ArrayList<String>> phoneNumbersByContactId = new HashMap<>();
        HashMap<Long, ArrayList<String>> emailsByContactId = new HashMap<>();
        // data1 holds the phone number in the phone table and the address in the email table.
        String[] phoneNumberProjection = {"raw_contact_id", "data1"};
        String[] emailProjection = {"raw_contact_id", "data1"};
        String[] rawContactProjection = {"_id", "contact_id"};
        Cursor phoneNumbersCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                phoneNumberProjection, null, null, null);
        Cursor emailsCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                emailProjection, null, null, null);
        Cursor rawContactsCursor = contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI, rawContactProjection, null, null, null);
        if (phoneNumbersCursor != null) {
            while (phoneNumbersCursor.moveToNext()) {
                long rawContactId = phoneNumbersCursor.getLong(0);
                String phoneNumber = phoneNumbersCursor.getString(1);
                // Rows with a null number are skipped, so a raw contact with only null numbers
                // gets no list.
                if (phoneNumber != null) {
                    ArrayList<String> phoneNumbers = phoneNumbersByRawContactId.get(rawContactId);
                    if (phoneNumbers == null) {
                        phoneNumbers = new ArrayList<>();
                    }
                    phoneNumbers.add(phoneNumber);
                    phoneNumbersByRawContactId.put(rawContactId, phoneNumbers);
                }
            }
            phoneNumbersCursor.close();
        }
        if (emailsCursor != null) {
            while (emailsCursor.moveToNext()) {
                long rawContactId = emailsCursor.getLong(0);
                String email = emailsCursor.getString(1);
                if (email != null) {
                    ArrayList<String> emails = emailsByRawContactId.get(rawContactId);
                    if (emails == null) {
                        emails = new ArrayList<>();
                    }
                    emails.add(email);
                    emailsByRawContactId.put(rawContactId, emails);
                }
            }
            emailsCursor.close();
        }
        if (rawContactsCursor != null) {
            while (rawContactsCursor.moveToNext()) {
                long rawContactId = rawContactsCursor.getLong(0);
                long contactId = rawContactsCursor.getLong(1);
                ArrayList<String> phoneNumbers = phoneNumbersByRawContactId.get(rawContactId);
                ArrayList<String> emails = emailsByRawContactId.get(rawContactId);
                ArrayList<String> phoneNumbersForContact = phoneNumbersByContactId.get(contactId);
                ArrayList<String> emailsForContact = emailsByContactId.get(contactId);
                // When a second raw contact of the same contact has numbers, they are appended to
                // the list already stored for that contact.
                if (phoneNumbers != null) {
                    if (phoneNumbersForContact == null) {
                        phoneNumbersByContactId.put(contactId, phoneNumbers);
                    } else {
                        phoneNumbersForContact.addAll(phoneNumbers);
                        phoneNumbersByContactId.put(contactId, phoneNumbersForContact);
                    }
                }
                if (emails != null) {
                    if (emailsForContact == null) {
                        emailsByContactId.put(contactId, emails);
                    } else {
                        emailsForContact.addAll(emails);
                        emailsByContactId.put(contactId, emailsForContact);
                    }
                }
            }
            rawContactsCursor.close();
        }

        String[] contactProjection = {"_id", "display_name"};
        Cursor contactCursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, contactProjection, null, null, null);
        ArrayList<Contact> contacts = new ArrayList<>();
        if (contactCursor != null) {
            while (contactCursor.moveToNext()) {
                String id = contactCursor.getString(0);
                ArrayList<String> phoneNumbers = phoneNumbersByContactId.get(Long.valueOf(id));
                ArrayList<String> emails = emailsByContactId.get(Long.valueOf(id));
                String name = contactCursor.getString(1);
                // The first word becomes the first name and the last word the last name; "Ana
                // Maria Lopez" gives Ana and Lopez, "Cher" gives Cher and an empty last name, and
                // a null name gives two empty strings.
                String[] nameSplit = name != null ? name.split(" ") : new String[]{""};
                String firstName = nameSplit[0];
                String lastName = (nameSplit.length > 1 ? nameSplit[nameSplit.length - 1] : "");
                contacts.add(Contact.createContact(name, firstName, lastName, phoneNumbers == null ? null :
                                phoneNumbers.toArray(new String[phoneNumbers.size()]), emails == null ? null :
                                emails.toArray(new String[emails.size()]), id));
            }
            contactCursor.close();
        }

        // The guard is cleared before the callback, which is called error-first with a null error
        // and the contacts array.
        WritableArray jsonContacts = Contact.asWritableArray(contacts);
        mIsFetchingContacts = false;
        if (mContactsCallback != null) {
            mContactsCallback.invoke(null, jsonContacts);
        }
    }

    /**
     * Answers with an empty contact list and no error.
     */
    private void invokeContactsCallbackWithNoContacts() {
        mIsFetchingContacts = false;
        mContactsCallback.invoke(null, Contact.asWritableArray(new ArrayList<Contact>()));
    }

    /**
     * Answers with the SKZContactsNeedPermission error string and no data.
     */
    private void invokeContactsCallbackWithPermissionDenied() {
        mIsFetchingContacts = false;
        if (mContactsCallback != null) {
            mContactsCallback.invoke("SKZContactsNeedPermission", null);
        }
    }

    /**
     * Posts a notification that reopens this activity with SYNC_LOCAL_NOTIFICATION set, which
     * handleLaunchIntent turns into a switch to the PLAY tab.
     */
    public void sendLocalNotification(String message, String messageSub) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("SYNC_LOCAL_NOTIFICATION", true);
        // The request code is taken from the current time, and FLAG_UPDATE_CURRENT refreshes the
        // extras of any matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) (System.currentTimeMillis() & 268435455), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(message)
                .setContentText(messageSub)
                .setContentIntent(pendingIntent)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.search_icon)
                .setLargeIcon(AppUtils.getBitmapFromDrawable(getPackageManager()
                        .getApplicationIcon(getApplicationInfo())))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageSub))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The channel must exist before notifying on Android O and later; creating a channel with
        // an existing id does not add a duplicate.
        initializeNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(mChannel);
        }
        // Id 0 is used every time, so a new local notification replaces the previous one.
        nm.notify(0, notification);
    }

    /**
     * Creates the channel object once on Android O and later and reuses it afterwards.
     */
    private void initializeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mChannel == null) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    public boolean isHomeScreenMounted() {
        return mIsHomeScreenMounted;
    }

    /**
     * Forwards the chat room name to the controller implementation's static holder.
     */
    public static void setCurrentChatRoomName(String chatRoomName) {
        HomeActivityControllerImpl.setChatRoom(chatRoomName);
    }

    public void onSharedPreferenceChanged(SharedPreferences s, String key) {
    }

    /**
     * Overridden with an empty body, so title changes requested on this activity have no effect.
     */
    public void setTitle(CharSequence title) {
    }

    public void setTitle(int titleId) {
    }

    /**
     * Handles only the contacts permission: a grant reads device contacts and a denial answers
     * with an empty list; any other permission is just logged.
     */
    private void handlePermissionResults(String permission, boolean isGranted) {
        boolean isContactsPermission = false;
        switch (permission) {
            case "android.permission.READ_CONTACTS":
                isContactsPermission = true;
                break;
        }
        if (isContactsPermission) {
            if (isGranted) {
                invokeContactsCallbackWithDeviceContacts();
            } else {
                invokeContactsCallbackWithNoContacts();
            }
        } else {
            ContraUtils.log("HOME_ACTIVITY", "d", "Unhandled Permission: " + permission + ": " + isGranted);
        }
    }
}
