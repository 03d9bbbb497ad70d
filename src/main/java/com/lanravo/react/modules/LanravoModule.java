/*
 * Bridges the React Native JavaScript layer to the native Android app. Methods marked @ReactMethod
 * are called from JavaScript and mostly forward to HomeActivity, preferences, API clients and
 * helpers, while the static send/push methods emit device events back to JavaScript. The static
 * sInstance is set in the constructor and cleared on teardown, and it is how the static helpers
 * and several instance methods reach the live module and its ReactApplicationContext. Dagger fills
 * the injected fields through a per-module subcomponent built in inject. Most calls need
 * HomeActivity.getHomeActivity() to be set: some retry on a Handler when it is not, others return
 * early. Shared static state holds the Cognito dataset, the deep link flag reported after
 * interstitials, and the cached Picasso target that starts the coin-shower animation.
 */
package com.lanravo.react.modules;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiCommon;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Device;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MopubPreloadInterstitialDelegate;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.views.SpotlightMaskedViewManager;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.tracking.LanravoIdentityProvider;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceDirector;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Registered with React under REACT_CLASS. Implementing the component initializer lets the
 * application component inject this module through the inject method.
 */
@ReactModule(name = LanravoModule.REACT_CLASS)
public class LanravoModule extends ReactContextBaseJavaModule implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoModule> {

    public static final String REACT_CLASS = "LanravoModule";
    public static final String TAG = "LANRAVO_MODULE";
    private static final String ORIENTATION = "Orientation";

    private static final String APP_KEY = "App";
    private static final String APP_NAME = "Name";
    private static final String APP_VERSION = "AppVersion";
    private static final String LOCALE = "Locale";
    public static final String COUNTRIES = "countries";
    private static final String SERVER_URL = "SERVER_URL";
    private static final String OTA_BASE_PACKAGE_URL = "OTA_BASE_PACKAGE_URL";
    private static final String GAME_ID = "GameId";
    private static final String PACKAGE_ID = "PackageId";
    private static final String IS_LANDSCAPE = "IsLandscape";
    private static final String DISCONNECT_CHAT = "DisconnectChat";
    public static final String COUNTRY_LIST = "SKZCountryList";
    public static final String LIST_SORTED = "listSortedByName";
    private static final String ICON_PATH = "IconPath";
    private static final String CUSTOM_THEME_URL = "CUSTOM_THEME_URL";
    static final String PRACTICE_CURRENCY_ICON_KEY = "practiceCurrencyFullIconLargeURI";
    private static final String LANDSCAPE = "LANDSCAPE";
    private static final String PORTRAIT = "PORTRAIT";

    /**
     * Opened by syncCognitoValues and read by syncCognito, getCognitoValueForKey and
     * setCognitoKeyToValue, so those need that method to have run first. Being static, it is
     * shared by every module instance.
     */
    private static Dataset mDataset;
    /**
     * Set when the class is first loaded; getSessionLengthInMillis measures elapsed time from this
     * moment, not from module creation.
     */
    protected static long sessionLengthMillis = System.currentTimeMillis();

    /**
     * Most recently constructed module. Static emitters read it and return or skip their work when
     * it is null.
     */
    private static LanravoModule sInstance;
    /**
     * Reset to false just before a preloaded interstitial is shown; the display callback then
     * reports its current value to JavaScript.
     */
    private static boolean userDidDeepLink = false;

    public interface SaveAccountFlowListener {
        void invokeCompletion();
    }
    /**
     * Set by displaySaveAccountFlow, then either run once by
     * executeStoredSaveAccountFlowCompletion or dropped by clearStoredSaveAccountFlowCompletion.
     */
    private SaveAccountFlowListener saveAccountFlowCompletion;

    private AccountAuthController authController;
    /**
     * Delegate for the interstitial loaded by beginLoadingInterstitialForAdUnit.
     * displayPreloadedInterstitialIfLoaded shows the ad through it, and each new load replaces it.
     */
    private MopubPreloadInterstitialDelegate mMopubDelegate;
    private LanravoPicassoTarget mTarget;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    @Inject
    @NonNull
    UserApi mUserApi;

    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    @Inject
    @NonNull
    NetworkConnectivityManager mNetworkConnectivityManager;

    @Inject
    @NonNull
    ConcurrencyUtil mConcurrencyUtil;

    @Inject
    @NonNull
    LocationUtils mLocationUtils;

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;

    /**
     * Subcomponent built by inject, kept in a field so tests can reach it.
     */
    @VisibleForTesting
    Component mLanravoModuleComponent;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LanravoModule lanravoModule) {
        mLanravoModuleComponent = component.lanravoModuleBuilder()
                .lanravoModule(lanravoModule)
                .providerModule(new ProviderModule())
                .build();
        mLanravoModuleComponent.inject(lanravoModule);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Publishes itself as sInstance before injection runs, so getInstance already returns this
     * module while its injected fields are still unset. The auth controller is fetched first from
     * the same React context.
     */
    public LanravoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        authController = AccountAuthController.getInstance(reactContext);
        sInstance = this;

        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    /**
     * A non-static inner class, so it can only be created from a module instance, as inject does.
     * Its ConnectivityManager is scoped to LanravoModuleScope, giving one per subcomponent, and is
     * nullable because getSystemService may return null.
     */
    @dagger.Module
    public class ProviderModule {
        @LanravoModuleScope
        @Provides
        @Nullable
        ConnectivityManager provideConnectivityManager(Context context) {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static LanravoModule getInstance() { return sInstance; }

    /**
     * Reads the current user id from preferences and always answers through successCallback;
     * errorCallback is never invoked.
     */
    @ReactMethod
    public void getUserId(Callback errorCallback, Callback successCallback) {
        String userId = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();

        successCallback.invoke(userId);
    }

    /**
     * Builds the map React exposes to JavaScript as this module's constants: server and OTA URLs,
     * the locale language code, the custom theme URL, an App info map, the country data and the
     * Destinations names.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final ReactApplicationContext context = getReactApplicationContext();

        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String locale = Locale.getDefault().getLanguage();

        final Map<String, Object> constants = new HashMap<>();
        constants.put(SERVER_URL, preferences.getLanravoGameUrl());
        constants.put(LOCALE, locale);
        constants.put(OTA_BASE_PACKAGE_URL, preferences.getSetting(GameSetting.OTA_BASE_PACKAGE_URL));
        constants.put(CUSTOM_THEME_URL, LanravoStyleManager.getCustomThemeUrl(context));

        Map<String, Object> appInfo = new HashMap<>();

        Resources resources = context.getResources();

        appInfo.put(APP_NAME, getAppLabel(context));
        appInfo.put(APP_VERSION, getAppVersion(context));

        // An icon id of 0 means the application declares no icon, so IconPath is left out of the
        // App map.
        if (context.getApplicationInfo().icon != 0) {
            // getResourceName yields package:type/entry. Keeping the part after the last colon
            // turns com.example:mipmap/ic_launcher into mipmap/ic_launcher, or into
            // mipmap/ic_launcher_foreground from Android O on.
            String packageName = resources.getResourceName(context.getApplicationInfo().icon);
            String[] splitPackageName = packageName.split(":");
            String iconPath = splitPackageName[splitPackageName.length-1];

            // From Android O on, the react side uses the icon's foreground resource
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                iconPath += "_foreground";
            }
            appInfo.put(ICON_PATH, iconPath);
        }

        appInfo.put(GAME_ID, preferences.getGameId());
        appInfo.put(PACKAGE_ID, context.getApplicationContext().getPackageName());
        // Reports the device's current orientation, while IsLandscape below reports the game's
        // configured orientation.
        appInfo.put(ORIENTATION, mDeviceUtils.getOrientation());
        appInfo.put(PACKAGE_ID, context.getApplicationContext().getPackageName());

        // Exact match on the lowercase word landscape; any other stored value, including a
        // different letter case, gives false.
        boolean isGameLandscapeOrientation = preferences.getLanravoOrientation().equals("landscape");
        appInfo.put(IS_LANDSCAPE, isGameLandscapeOrientation);

        constants.put(APP_KEY, appInfo);

        // Same structure getISOCountries returns, computed with the default locale at the moment
        // constants are built.
        WritableMap countryData = getCountriesMap();

        constants.put(LanravoModule.COUNTRY_LIST, countryData);

        // Each destination maps to its own name. gotoDestination may remap some of them through
        // DESTINATION_TARGETS before HomeActivity receives them.
        Map<String, Object> destinations = new HashMap<>();

        destinations.put("InviteFriends", "InviteFriends");
        destinations.put("ReplayBeta", "ReplayBeta");
        destinations.put("AchievementsMenu", "AchievementsMenu");
        destinations.put("AccountMenu", "AccountMenu");
        destinations.put("HelpCenterMenu", "HelpCenterMenu");

        destinations.put("AccountBalance", "AccountBalance");
        destinations.put("Withdraw", "Withdraw");
        destinations.put("ChangeUsername", "ChangeUsername");
        destinations.put("ChangePassword", "ChangePassword");
        destinations.put("SwitchAccounts", "SwitchAccounts");
        destinations.put("Logout", "Logout");

        destinations.put("GameTutorial", "GameTutorial");
        destinations.put("FAQ", "FAQ");
        destinations.put("ContactUs", "ContactUs");
        destinations.put("SupportMessages", "SupportMessages");

        constants.put("Destinations", destinations);

        return constants;
    }

    /**
     * Clears sInstance only while it still points at this module, so tearing down an old module
     * does not erase a newer one that has already registered itself.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Returns the label PackageManager gives this app. If the lookup throws NameNotFoundException,
     * the exception is swallowed and the label is Unknown.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {}

        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Returns the package versionCode, or logs and returns 0 when the package info cannot be read.
     */
    public static int getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
            ContraUtils.log("LanravoModule", "e", "Unable to get package info for name");
        }

        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    /**
     * Emits DisplayTicketz with an empty string payload and does nothing when no module is
     * registered.
     */
    public static void pushTicketzOTA() {

        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("DisplayTicketz", "");
    }

    public static void pushPlayerProfileOTA() {

        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ProfileWasUpdated", "");
    }

    /**
     * Emitted through HomeActivity rather than through this module's context, so it does not
     * depend on sInstance.
     */
    public static void disconnectChat() {

        HomeActivity.emitRCTDeviceEvent(DISCONNECT_CHAT, "");
    }

    /**
     * Emits only when a module, its context and an active JavaScript instance all exist. Otherwise
     * the tab request is dropped, not queued.
     */
    public static void switchToTab(String tab) {
        if (getInstance() == null || getInstance().getReactApplicationContext() == null) {
          return;
        }

        if (getInstance().getReactApplicationContext().hasActiveCatalystInstance()) {
            getInstance().getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("switchToTab", tab);
        }
    }

    /**
     * Asks JavaScript to refresh the user summary. The same three-part guard as switchToTab drops
     * the event when the bridge is not ready.
     */
    public static void updateUser() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("UpdateUserSummary", null);
        }
    }

    public static void didConnectToMatch() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DidConnectToMatch", null);
        }
    }

    public static void startTabTutorial() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("startTabTutorial", null);
        }
    }

    /**
     * Despite its name, this emits UserHasChanged; switchAccount calls it right after a successful
     * login.
     */
    public static void sendUserLogOutEvent() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("UserHasChanged", null);
        }
    }

    public static void sendAppInForeground() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("AppInForeground", null);
        }
    }

    public static void sendHomeScreenDidAppear() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("HomeScreenDidAppear", null);
        }
    }

    /**
     * First clears the stored sync notification title and body by passing nulls, which happens
     * even when the bridge is inactive. Then it asks JavaScript to cancel matchmaking.
     */
    public static void sendUserLogOutCancelSyncMatchmaking() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        module.setLocalNotificationListener(null, null);

        if (module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("CancelMatchmaking", null);
        }
    }

    /**
     * Sends the caller's details map unchanged as the ShowPlayerDetails payload.
     */
    public static void sendShowPlayerDetails(WritableMap details) {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ShowPlayerDetails", details);
        }
    }

    public static void sendShowTrophies(ReadableMap replayOptions) {
        LanravoModule module = LanravoModule.getInstance();
        if (module != null && module.getReactApplicationContext() != null) {
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("showTrophies", replayOptions);
        }
    }

    /**
     * JavaScript receives a map with a single shouldSuspend boolean.
     */
    public static void suspendHomeScreenState(boolean shouldSuspend) {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {

            WritableMap params = Arguments.createMap();
            params.putBoolean("shouldSuspend", shouldSuspend);

            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("suspendHomeScreenState", params);
        }
    }

    /**
     * JavaScript receives a map with the failing match id under matchId.
     */
    public static void handleMatchIdError(String matchId) {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {

            WritableMap params = Arguments.createMap();
            params.putString("matchId", matchId);
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("MatchIdError", params);
        }
    }

    /**
     * Marks the three tutorials as viewed in the lanravo preferences file. commit writes
     * synchronously, so the flags are stored by the time this returns.
     */
    public static void disableTutorialsForLogin(Context context) {

        SharedPreferences sharedPrefs = context.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean("SKZFTUEMatchStreamTutorialViewed", true);
        editor.putBoolean("SKZFTUETabTutorialViewed", true);
        editor.putBoolean("@@@FTUE@@@hasSeenStoreTutorialSKZ", true);
        editor.commit();
    }

    /**
     * Stores completion only when the event can actually be emitted. With an inactive bridge, any
     * earlier completion stays in place and the new one is never kept or called.
     */
    public static void displaySaveAccountFlow(WritableMap ageVerify, WritableMap saveAccount, WritableMap emailVerify, SaveAccountFlowListener completion) {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null
            && module.getReactApplicationContext() != null
            && module.getReactApplicationContext().hasActiveCatalystInstance()) {

            module.saveAccountFlowCompletion = completion;

            WritableMap params = Arguments.createMap();
            params.putMap("emailVerifyProps", emailVerify);
            params.putMap("saveAccountProps", saveAccount);
            params.putMap("ageVerifyProps", ageVerify);
            module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("DisplaySaveAccountFlow", params);
        }
    }

    // Requests the given orientation; the layout listener resolves the promise
    private void setOrientation(final int orientation, final Promise promise) {
        // In the case this method is called while the HomeActivity is transitioning, give it a bit to finish.
        if (HomeActivity.getHomeActivity() == null) {
            // No activity yet, so this tries again in 150 ms and repeats until HomeActivity
            // exists; the promise stays pending meanwhile.
            Handler handler = new Handler();
            handler.postDelayed(() -> setOrientation(orientation, promise), 150);
        } else {
            UiThreadUtil.runOnUiThread(() -> {
                final View rootView = HomeActivity.getHomeActivity().findViewById(android.R.id.content);
                String orientationType = DeviceUtils.isLandscapeOrientation(orientation) ? "landscape" : "portrait";

                final LanravoPreferences preferences = LanravoPreferences.instance();
                // The listener is attached before the orientation request, so it is already in
                // place for the layout change that the rotation causes.
                rootView.addOnLayoutChangeListener(new LanravoModuleClosure(this, rootView, promise, orientationType));

                HomeActivity.getHomeActivity().setRequestedOrientation(orientation);
                // Portrait orientations store null as the current presentation orientation, and
                // landscape ones store the word landscape.
                preferences.setCurrentPresentationOrientation(!DeviceUtils.isLandscapeOrientation(orientation) ? null : orientationType);
            });
        }
    }

    /**
     * Switches to sensor landscape only when the game presents in landscape. Portrait games
     * resolve portrait at once, with no rotation.
     */
    @ReactMethod
    public void enterGamePresentationOrientation(Promise promiseCallback) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        boolean isGameLandscapeOrientation = preferences.hasLandscapeGamePresentationOrientation();

        if (isGameLandscapeOrientation) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, promiseCallback);
        } else {
            promiseCallback.resolve("portrait");
        }
    }

    /**
     * Mirror of enterGamePresentationOrientation: landscape games rotate back to fixed portrait,
     * and other games resolve portrait immediately.
     */
    @ReactMethod
    public void exitGamePresentationOrientation(Promise promiseCallback) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        boolean isGameLandscapeOrientation = preferences.hasLandscapeGamePresentationOrientation();

        if (isGameLandscapeOrientation) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, promiseCallback);
        } else {
            promiseCallback.resolve("portrait");
        }
    }

    /**
     * Reports the configured game orientation, not the current screen one;
     * currentPresentationOrientation gives the latter.
     */
    @ReactMethod
    public void gamePresentationOrientation(Callback successCallback) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        boolean isGameLandscapeOrientation = preferences.hasLandscapeGamePresentationOrientation();

        successCallback.invoke(isGameLandscapeOrientation ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Derives the answer from the orientation HomeActivity last requested, so HomeActivity must
     * exist when this is called.
     */
    @ReactMethod
    public void currentPresentationOrientation(Callback successCallback) {
        boolean isGameLandscapeOrientation = DeviceUtils.isLandscapeOrientation(HomeActivity.getHomeActivity().getRequestedOrientation());
        successCallback.invoke(isGameLandscapeOrientation ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Hands the launch data string to the React controller as received.
     */
    @ReactMethod
    public void onLaunchDataUpdated(String launchData) {
        mReactController.onLaunchDataUpdated(launchData);
    }

    @ReactMethod
    public void clearStoredSaveAccountFlowCompletion() {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null && module.saveAccountFlowCompletion != null) {
            module.saveAccountFlowCompletion = null;
        }
    }

    /**
     * Runs the stored completion at most once, because it is cleared right after use. The callback
     * gets true when a completion ran, or false when none was stored.
     */
    @ReactMethod
    public void executeStoredSaveAccountFlowCompletion(Callback callbackWith) {
        LanravoModule module = LanravoModule.getInstance();

        if (module != null && module.saveAccountFlowCompletion != null) {
            module.saveAccountFlowCompletion.invokeCompletion();
            module.saveAccountFlowCompletion = null;
            callbackWith.invoke(true);
        } else {
            callbackWith.invoke(false);
        }
    }

    /**
     * true lets the window resize for the soft keyboard (ADJUST_RESIZE), and false leaves the
     * layout untouched (ADJUST_NOTHING). The change is posted to the UI thread, where window
     * changes must happen.
     */
    @ReactMethod
    public void setEnabledKeyboardManager(final boolean toggle) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (toggle) {
                    HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        };

        UiThreadUtil.runOnUiThread(task);
    }

    // Restarts the input method on the view so pending composing text is reset
    @ReactMethod
    public void resetUnderlyingTextInput(final int tag) {
        // The UI block runs on the UI thread together with pending view operations, so the React
        // tag can be resolved to its native view there before input is restarted.
        final ReactApplicationContext context =this.getReactApplicationContext();
        context.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                InputMethodManager imm = (InputMethodManager) HomeActivity.getHomeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if(null != imm){
                    imm.restartInput(nativeViewHierarchyManager.resolveView(tag));
                }
            }
        });
    }

    @ReactMethod
    public void doesFileExistAtPath(String filename, Callback callback) {
        Resources resources = this.getReactApplicationContext().getResources();
        filename = filename.replace(".png", "");
        filename = filename.replace("@2x", "");
        filename = filename.replace("_SKZ", "");
        int resID = resources.getIdentifier(filename, "drawable", this.getReactApplicationContext().getPackageName());
        boolean exists = resID != 0;
        callback.invoke(exists, filename);
    }

    @ReactMethod
    public void showFragment(String name) {
        try {
            Class.forName("com.lanravo.react." + name + "Fragment");
        } catch (ClassNotFoundException e) {
            ContraUtils.log(getClass().getSimpleName(), "d", "ClassNotFoundException");
        }
    }

    /**
     * The FAQ section is set and navigation happens only when HomeActivity exists; otherwise the
     * new fragment is simply dropped.
     */
    @ReactMethod
    public void showFAQWithPageTitle(String pageTitle){
        HelpFragment fragment = new HelpFragment();
        if(HomeActivity.getHomeActivity()!=null){
            fragment.setInitialFAQSection(pageTitle);
            HomeActivity.getHomeActivity().navigateTo(fragment);
        }

    }

    /** Advertised Destinations that HomeActivity.gotoDestination serves under another name, or as a fragment class. */
    private static final Map<String, String> DESTINATION_TARGETS = new HashMap<>();
    static {
        DESTINATION_TARGETS.put("InviteFriends", "Friends");
        DESTINATION_TARGETS.put("AchievementsMenu", "com.lanravo.fragment.AchievementsFragment");
        DESTINATION_TARGETS.put("AccountMenu", "AccountBalance");
        DESTINATION_TARGETS.put("Withdraw", "Store");
        DESTINATION_TARGETS.put("FAQ", "com.lanravo.fragment.FAQFragment");
        DESTINATION_TARGETS.put("SupportMessages", "com.lanravo.fragment.SupportMessagesFragment");
    }

    /**
     * GameTutorial is shown as a dialog fragment and never reaches HomeActivity.gotoDestination.
     */
    @ReactMethod
    public void gotoDestination(final String destination, final ReadableMap params, final ReadableMap options) {
        if(HomeActivity.getHomeActivity() != null){
            if (destination.equals("GameTutorial")) {
                GameTutorialFragment.newInstance(false).show(HomeActivity.getHomeActivity().getSupportFragmentManager(), GameTutorialFragment.IMAGE_GAME_TAG);
                return;
            }
            // Remaps advertised names, for example Withdraw to Store or FAQ to a fragment class
            // name. Names without an entry, such as Logout, pass through unchanged.
            HomeActivity.getHomeActivity().gotoDestination(DESTINATION_TARGETS.containsKey(destination) ? DESTINATION_TARGETS.get(destination) : destination, params, options);
        }else{
            // Without HomeActivity, this retries every 200 ms until the activity appears, and each
            // retry runs the GameTutorial check again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoDestination(destination, params, options);
                }
            }, 200);
        }
    }

    /**
     * Does nothing when HomeActivity is absent; the same holds for the other simple goto methods
     * below.
     */
    @ReactMethod
    public void gotoHome() {
        if (HomeActivity.getHomeActivity() != null) {

          HomeActivity.getHomeActivity().gotoHome();
        }
    }

    @ReactMethod
    public void gotoLeague() {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity()
                    .navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
        }
    }

    /**
     * Converts the raw JavaScript map to a Match before checking for HomeActivity. With no
     * activity, the replay request is dropped.
     */
    @ReactMethod
    public void gotoReplay(ReadableMap matchRaw, ReadableMap replayOptions, ReadableMap replayExtras) {
        Match match = Match.createFromReadableMap(matchRaw);
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoReplay(match, replayOptions, replayExtras);
        }
    }

    @ReactMethod
    public void gotoReplayFromPLOW(ReadableMap matchRaw, ReadableMap replayOptions, ReadableMap replayExtras) {
        Match match = Match.createFromReadableMap(matchRaw);
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoReplayFromPLOW(match, replayOptions, replayExtras);
        }
    }

    /**
     * Without HomeActivity, nothing is shown and no error is reported to JavaScript.
     */
    @ReactMethod
    public void presentShareView(final String title, final String message, final String url, final String imageURL, final boolean shouldTag) {
        if(HomeActivity.getHomeActivity() != null){
            HomeActivity.getHomeActivity().presentShareView(title, message, url, imageURL, shouldTag);
        }
    }

    @ReactMethod
    public void showPromoCodeGrantedCongrats(ReadableMap params) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().showPromoCodeCongrats(params);
        }
    }

    /**
     * Turns each raw match into a Match and posts one MatchSummaryEvent on SingletonBus. The
     * summary must carry cashPrize as a number, and zPrize and ticketzPrize as integers.
     */
    @ReactMethod
    public void displayWelcomeBackResults(ReadableArray rawMatches, ReadableMap summary) {

        ArrayList<Match> matches = new ArrayList<>();

        for (int i = 0; i < rawMatches.size(); i++) {
            matches.add(Match.createFromReadableMap(rawMatches.getMap(i)));
        }

        MatchSummaryEvent matchSummaryEvent = new MatchSummaryEvent();

        matchSummaryEvent.totalCash = summary.getDouble("cashPrize");
        matchSummaryEvent.totalZ = summary.getInt("zPrize");
        matchSummaryEvent.totalTicketz = summary.getInt("ticketzPrize");
        matchSummaryEvent.matches = matches;

        SingletonBus.INSTANCE.post(matchSummaryEvent);
    }

    /**
     * Answers the display name of the default language, such as English, while getConstants
     * exports only the language code, such as en.
     */
    @ReactMethod
    public void getLocale(Callback callback) {
        callback.invoke(Locale.getDefault().getDisplayLanguage());
    }

    /**
     * Builds two views of the ISO country codes. listSortedByName holds display names in
     * Locale.getISOCountries order with US moved to index 0, and countries maps each code to its
     * display name. Removing US before inserting it at the front keeps it from appearing twice.
     */
    private WritableMap getCountriesMap() {
        String[] countryCodeArray = Locale.getISOCountries();
        List<String> countryCodeList = new ArrayList<>();
        Collections.addAll(countryCodeList, countryCodeArray);
        countryCodeList.remove("US");
        countryCodeList.add(0, "US");

        WritableMap countryDisplayMap = Arguments.createMap();
        WritableArray countryDisplayArray = Arguments.createArray();
        WritableMap countryDisplayDictionary = Arguments.createMap();

        for (int i = 0; i < countryCodeList.size(); i++) {
            // A locale with only a region gives that country's name in the default language; code
            // DE gives Germany on an English-language device.
            Locale country = new Locale("", countryCodeList.get(i));
            countryDisplayArray.pushString(country.getDisplayCountry());
            countryDisplayDictionary.putString(country.getCountry(), country.getDisplayCountry());
        }

        countryDisplayMap.putArray(LanravoModule.LIST_SORTED, countryDisplayArray);
        countryDisplayMap.putMap(LanravoModule.COUNTRIES, countryDisplayDictionary);
        return countryDisplayMap;
    }

    @ReactMethod
    public void getISOCountries(Callback callback) {
        WritableMap map = getCountriesMap();
        callback.invoke(map);
    }

    /**
     * Needs HomeActivity and a stored user. Only the cash and Z balances are written back to user
     * preferences.
     */
    @ReactMethod
    public void updateUserBalance(double cashBalance, int ZBalance, double effectiveLanravoCash) {
        LanravoUserPreferences prefs = HomeActivity.getHomeActivity().prefs();
        User user = prefs.getUser();
        user.setCashBalance(cashBalance);
        user.setZBalance(ZBalance);
        prefs.updateUser(user);
    }

    /**
     * Answers true when the forced location update yields a location, and false when it yields
     * null.
     */
    @ReactMethod
    public void resetLocationManager(final Callback callback) {
        mLocationUtils.getForceUpdatedLocation(location -> callback.invoke(location != null));
    }

    /**
     * Without HomeActivity, the ad is not shown and callback is never invoked.
     */
    @ReactMethod
    public void showInterstitialForAdUnit(String adUnit, Callback callback) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.showInterstitialForAdUnit(adUnit, callback);
        }
    }

    @ReactMethod
    public void updateNativeUser() {
        updateNativeUserWithRetryCount(0);
    }

    /**
     * Shows a progress dialog, fetches the user and stores it on success. Each failure with fewer
     * than 3 retries used starts another attempt, which shows the dialog again, before dismissing.
     * So retryCount 0, 1 and 2 retry and 3 stops, giving at most 4 requests per updateNativeUser
     * call.
     */
    private void updateNativeUserWithRetryCount(int retryCount) {
        ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
        final Activity activity = HomeActivity.getHomeActivity();
        mUserApi.getUser(new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Dismisses through the HomeActivity current at callback time, which may be a
                // different instance from the one captured in activity.
                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                LanravoUserPreferences.instance(activity).updateUser(user);
            }

            @Override
            public void failure(RetrofitError error) {
                if (retryCount < 3) {
                    updateNativeUserWithRetryCount(retryCount + 1);
                }
                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
            }
        });
    }

    /**
     * Collects a fresh device snapshot on each call: id, Wi-Fi, rooted state, GPS, network
     * location, location services and mock location.
     */
    @ReactMethod
    public void fetchDynamicDeviceInfo(Callback successCallback) {
        ReactApplicationContext context = getReactApplicationContext();

        successCallback.invoke(new Device.Builder()
                .setID(DeviceDirector.getDeviceID())
                .setWiFi(DeviceDirector.getWiFi(context))
                .setRooted(DeviceDirector.getRooted(context))
                .setGPS(DeviceDirector.getGPS(context))
                .setNetworkLocation(DeviceDirector.getNetLocation(context))
                .setLocationServices(DeviceDirector.getLocationServices())
                .setMockLocation(DeviceDirector.getMockLocation())
                .create());
    }

    /**
     * Runs the contact fetch on a new thread instead of the bridge thread. Looper.prepare gives
     * that thread a looper, so code that creates Handlers there does not throw.
     */
    @ReactMethod
    public void getDeviceContacts(Callback callback) {

        Thread t = new Thread(new Runnable() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                HomeActivity.getHomeActivity().fetchDeviceContacts(callback, getReactApplicationContext());
            }
        });
        t.start();

    }

    /**
     * On the UI thread, this destroys any earlier MoPub ad and replaces mMopubDelegate before
     * loading the new unit. A later displayPreloadedInterstitialIfLoaded uses this delegate.
     */
    @ReactMethod
    public void beginLoadingInterstitialForAdUnit(String adUnit) {
        final HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdProviderMoPub.onDestroy();
                    mMopubDelegate = new MopubPreloadInterstitialDelegate(homeActivity);
                    AdProviderMoPub.displayAdForUnit(homeActivity, adUnit, mMopubDelegate);
                }
            });
        }
    }

    /**
     * Answers false without showing anything when there is no activity, no loaded interstitial or
     * no delegate. Otherwise the callback waits for the delegate's display result and then reports
     * userDidDeepLink, which was reset to false just before.
     */
    @ReactMethod
    public void displayPreloadedInterstitialIfLoaded(final Callback callback) {
        if (HomeActivity.getHomeActivity() == null) {
            callback.invoke(false);
            return;
        }

        HomeActivity.getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDidDeepLink = false;
                if (AdProviderMoPub.mInterstitial != null) {
                    if (mMopubDelegate != null) {
                        mMopubDelegate.displayInterstitialIfLoaded(new Callback() {
                            @Override
                            public void invoke(Object... args) {
                                callback.invoke(userDidDeepLink);
                            }
                        });
                    } else {
                        callback.invoke(false);
                    }
                } else {
                    callback.invoke(false);
                }
            }
        });
    }

    /**
     * Loads the practice currency icon on the UI thread. The animation starts from the Picasso
     * target once the bitmap arrives, and a failed load only writes a log line.
     */
    @ReactMethod
    public void showCoinShower(ReadableMap params) {
        final HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadImage(activity, params);

            }
        });
    }


    private void loadImage(HomeActivity activity, ReadableMap params) {
        if (activity == null) {
            return;
        }

        // The icon URI is resolved by the style manager from the practice currency key for this
        // activity.
        Uri imageUri = LanravoStyleManager.getImageUri(PRACTICE_CURRENCY_ICON_KEY, activity, false);

        // Picasso keeps targets only weakly, so the target comes from
        // LanravoPicassoTarget.instance, whose static field keeps it reachable until the bitmap is
        // delivered.
        Picasso.get().load(imageUri)
                .into(LanravoPicassoTarget.instance(activity, params, imageUri));
    }


    /**
     * Spawns coin views on frame_parent_layout that fly along quadratic curves from startPoint to
     * endPoint, pop in, shrink, fade and are removed at the end. Points and endSize arrive in dp
     * and are scaled by the display density. Any exception, such as a missing key in params, is
     * caught and printed, which ends the shower at that coin.
     */
    private static void executeCoinShowAnimation(final ReadableMap params, final Bitmap bitmap, final HomeActivity activity) {
        try {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);

            Random random = new Random();
            double density = displaymetrics.density;
            // Base coin size in pixels: with density 3 and an endSize width of 20, targetViewSize
            // is 60.
            double targetViewSize = params.getMap("endSize").getDouble("width") * density;
            final FrameLayout parentLayout = HomeActivity.getHomeActivity().findViewById(R.id.frame_parent_layout);

            ReadableMap startPointProp = params.getMap("startPoint");
            Point startPoint = new Point((int) (startPointProp.getDouble("x") * density), (int) (startPointProp.getDouble("y") * density));

            ReadableMap endPointProp = params.getMap("endPoint");

            // The status bar height comes from ExtraDimensionsModule's constants in the current
            // React context; the cast needs that value to be stored as a Float.
            ExtraDimensionsModule dimsModule = LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext()
                    .getNativeModule(ExtraDimensionsModule.class);
            Map<String, Object> dimensionConstants = dimsModule.getConstants();
            float statusBarHeight = (float) dimensionConstants.get("STATUS_BAR_HEIGHT");

            // Shifts the end point left by one coin size, and up by one coin size plus the status
            // bar height. With density 3, endPoint (100, 50), size 60 and a status bar height of
            // 72, this gives x = 300 - 60 = 240 and y = 150 - 72 - 60 = 18.
            final Point endPoint = new Point((int) (endPointProp.getDouble("x") * density - targetViewSize), (int) (endPointProp.getDouble("y") * density - statusBarHeight - targetViewSize));
            int count = 0;
            // coinCount is capped at 10. A missing, non-numeric or zero count picks 5 to 10 coins
            // at random (5 + nextInt(6)). A negative count stays negative, and the loop then draws
            // nothing.
            if (params.hasKey("coinCount") && params.getType("coinCount").equals(ReadableType.Number)) {
                count = Math.min(params.getInt("coinCount"), 10);
            }
            if (count == 0) {
                count = 5 + random.nextInt(6);
            }

            for (int i = 0; i < count; i++) {
                final Path animationPath = new Path();
                final ImageView targetView = new ImageView(activity);
                targetView.setImageBitmap(bitmap);
                targetView.setAlpha(1.0f);
                // Jitters each coin's start by -10 to +19 pixels on each axis (nextInt(30) - 10).
                Point adjustedStartPoint = new Point(startPoint.x + (random.nextInt(30) - 10), startPoint.y + (random.nextInt(30) - 10));
                Point controlPoint;
                // The control point bends the curve. In landscape it sits 80 to 159 px left of the
                // start and 120 to 199 px above it; in portrait it sits 20 to 79 px right and 180
                // to 239 px above.
                if (LanravoApplicationDelegate.getDeviceUtils().isLandscapeOrientation()) {
                    //make the shower come from the left side of the screen
                    controlPoint = new Point(adjustedStartPoint.x - (80 + random.nextInt(80)), adjustedStartPoint.y - (120 + random.nextInt(80)));
                } else {
                    controlPoint = new Point(adjustedStartPoint.x + (20 + random.nextInt(60)), adjustedStartPoint.y - (180 + random.nextInt(60)));
                }
                // Each coin view is added first, then given its layout params and start position;
                // the set's end listener removes it again.
                parentLayout.addView(targetView);
                targetView.setVisibility(View.VISIBLE);

                // Each coin is drawn 0 to 39 px larger than targetViewSize, and shrinkAnimation
                // later scales it back down to the base size.
                final int targetWidthHeight = (int) (targetViewSize + random.nextInt(40));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(targetWidthHeight, targetWidthHeight, Gravity.CENTER);
                targetView.setLayoutParams(layoutParams);
                targetView.setX(adjustedStartPoint.x);
                targetView.setY(adjustedStartPoint.y);
                targetView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                animationPath.moveTo(adjustedStartPoint.x, adjustedStartPoint.y);
                animationPath.quadTo(controlPoint.x,
                        controlPoint.y,
                        endPoint.x,
                        endPoint.y);

                animationPath.setLastPoint(endPoint.x, endPoint.y);
                double burstFactor;
                // burstFactor staggers the coins. Coin i gets burstFactor / count × i extra
                // seconds; with 5 coins and factor 0.6, that is 0 s for the first coin and 0.48 s
                // for the last.
                if (count < 5) {
                    burstFactor = .4f;
                } else if (count < 100) {
                    burstFactor = .6f;
                } else if (count < 500) {
                    burstFactor = 1.0f;
                } else if (count < 1000) {
                    burstFactor = 1.2f;
                } else {
                    burstFactor = 1.5f;
                }

                // Duration in seconds is 0.9, plus 0 to 0.45 in steps of 0.05, plus the stagger.
                // For example, with count 5, a random draw of 2 and i = 4: 0.9 + 0.1 + 0.48 = 1.48
                // s.
                final float duration = (float) (random.nextInt(10) / 20.0f + 0.9f + burstFactor / count * i);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setDuration((long) ((duration - 0.2) * 1000.0));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // One buffer per coin, reused on every frame to receive the position from
                    // getPosTan.
                    float[] point = new float[2];

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Maps animation progress from 0 to 1 onto a distance along the curve and
                        // moves the view to the point found there.
                        Float value = (Float) animation.getAnimatedValue();
                        PathMeasure pathMeasure = new PathMeasure(animationPath, false);
                        pathMeasure.getPosTan(pathMeasure.getLength() * value, point, null);
                        targetView.setX(point[0]);
                        targetView.setY(point[1]);
                    }
                });

                // Fades to transparent over 400 ms, starting 0.4 s before the duration ends. In
                // the 1.48 s example it runs from 1080 ms to 1480 ms.
                ValueAnimator alphaAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
                alphaAnimation.setStartDelay((long) ((duration - 0.4f) * 1000.0f));
                alphaAnimation.setDuration(400);

                alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        targetView.setAlpha(value);
                    }
                });

                // Pops the coin in from 10% to full scale over the first 200 ms.
                ValueAnimator scaleAnimation = ValueAnimator.ofFloat(0.1f, 1.0f);
                scaleAnimation.setDuration(200);

                scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        targetView.setScaleX(value);
                        targetView.setScaleY(value);
                    }
                });

                // Shrinks from full scale to targetViewSize / targetWidthHeight, starting 0.6 s
                // before the end and lasting 400 ms. A 60 px base drawn at 90 px ends at scale
                // 0.67, so the coin lands at base size.
                ValueAnimator shrinkAnimation = ValueAnimator.ofFloat(1.0f, (float) (targetViewSize / targetWidthHeight));
                shrinkAnimation.setStartDelay((long) ((duration - 0.6) * 1000.0));
                shrinkAnimation.setDuration(400);

                shrinkAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        targetView.setScaleX(value);
                        targetView.setScaleY(value);
                    }
                });

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }
                    // The view is removed when the set holding the path animation ends, so spent
                    // coins do not pile up in frame_parent_layout.
                    @Override public void onAnimationEnd(Animator animation) {
                        targetView.setVisibility(View.GONE);
                        parentLayout.removeView(targetView);
                    }
                    @Override public void onAnimationCancel(Animator animation) { }
                    @Override public void onAnimationRepeat(Animator animation) { }
                });

                // AnimatorSet.setDuration applies to every animator the set plays. The path
                // animation therefore runs duration × 1000 ms, 1480 ms in the example, with
                // accelerate-decelerate timing.
                animationSet.setDuration((long) (duration * 1000.0f));
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.play(valueAnimator);
                animationSet.start();
                // The fade, pop-in and shrink animators start outside the set, each with its own
                // delay counted from this same moment.
                alphaAnimation.start();
                scaleAnimation.start();

                shrinkAnimation.start();
            }
        } catch(Exception e) { e.printStackTrace(); }
    }

    @ReactMethod
    public void launchSignIn() {
        SignInFragment fragment = new SignInFragment();
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity != null) {
            activity.navigateTo(fragment);
        }
    }

    /**
     * Updates the saved account for the current user's username with newPassword; this needs
     * HomeActivity and a stored user.
     */
    @ReactMethod
    public void updateUserPassword(String oldPassword, String newPassword) {
        authController.updateAccountPassword(LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser().getUsername(), newPassword);
    }

    /**
     * Both HomeActivity and the deep link helper learn the mount state, and only when the activity
     * exists.
     */
    @ReactMethod
    public void setHomeScreenMounted(final boolean mounted) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity != null) {
            activity.onHomeScreenMountChanged(mounted);
            mDeepLinkUtil.setHomeScreenMounted(mounted);
        }
    }

    @ReactMethod
    public void processDeepLinkIntent() {
        mDeepLinkUtil.processDeepLinkIntent();
    }

    /**
     * Passes the deep link details to DeepLinkUtil unchanged.
     */
    @ReactMethod
    public void handleWrongGameDeepLink(final String deepLinkUrl,
                                        final String deepLinkTitle,
                                        final String appPackage,
                                        final int appVersionCode) {
        mDeepLinkUtil.handleWrongGameDeepLink(deepLinkUrl,
                deepLinkTitle,
                appPackage,
                appVersionCode);
    }

    @ReactMethod
    public void setChatClientConnected(final boolean connected) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity != null) {
            activity.onChatClientConnectionChanged(connected);
        }
    }

    @ReactMethod
    public void dismissProgressModalDialog() {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity != null) {
            ProgressModalDialog.dismiss(activity.getHomeFragmentManager());
        }
    }

    /**
     * The delay is passed straight to LocalNotificationService, which sets its unit.
     */
    @ReactMethod
    public void scheduleUnfinishedGameNotification(int delay) {
        LocalNotificationService localNotification = new LocalNotificationService(getReactApplicationContext());
        localNotification.scheduleUnfinishedGameNotification(delay);
    }

    @ReactMethod
    public static void setCurrentChatRoomName(String roomName) {
        HomeActivity.setCurrentChatRoomName(roomName);
    }

    @ReactMethod
    public void onSpotlightMaskTouch(int touchIndex, ReadableMap spotlightMask, boolean overlappingContent, Callback isConsumed) {
        SpotlightMaskedViewManager.onSpotlightMaskTouch(touchIndex, spotlightMask, overlappingContent, isConsumed);
    }

    /**
     * Pings on the background handler so the network call stays off the bridge thread. The
     * callback receives the result from that background thread.
     */
    @ReactMethod
    public void pingTSOnceWithCallback(final Callback callback) {
        mConcurrencyUtil.getBackgroundHandler().post(
            new Runnable() {
                public void run() {
                    final boolean success = mNetworkConnectivityManager.pingServer();
                    callback.invoke(success);
                }
            }
        );
    }

    /**
     * Starts a sync of mDataset. Success and failure are only logged, and the conflict, deletion
     * and merge hooks take no action beyond returning false.
     */
    public void syncCognito() {
        mDataset.synchronize(new Dataset.SyncCallback() {

            @Override
            public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                ContraUtils.log("Cognito", "d", "Cognito has synced successfully");
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                return false;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                return false;
            }

            @Override
            public void onFailure(DataStorageException dse) {
                ContraUtils.log("Cognito", "d", "Cognito failed to Sync");

            }
        });
    }

    /**
     * Builds credentials from the Cognito region and pool id settings, opens or creates the
     * user.preferences dataset into the static mDataset, and syncs it. Without HomeActivity
     * nothing is opened, and the Cognito getters keep whatever dataset was opened before.
     */
    @ReactMethod
    public void syncCognitoValues(){
        if(HomeActivity.getHomeActivity() == null){
            return;
        }
        LanravoPreferences preferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());

        // The region name comes from the COGNITO_REGION game setting.
        Regions myRegion = Regions.fromName(preferences.getSetting(GameSetting.COGNITO_REGION));

        LanravoIdentityProvider lanravoCredentialsProvider = new LanravoIdentityProvider(HomeActivity.getHomeActivity(), null, preferences.getSetting(GameSetting.COGNITO_POOL_ID), myRegion);

        CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                HomeActivity.getHomeActivity(),
                lanravoCredentialsProvider,
                myRegion);

        CognitoSyncManager syncClient = new CognitoSyncManager(
                HomeActivity.getHomeActivity().getApplicationContext(),
                myRegion,
                cognitoProvider);

        mDataset = syncClient.openOrCreateDataset("user.preferences");

        syncCognito();
    }

    /**
     * Reads straight from mDataset without syncing first, so the value is whatever the last sync
     * or put left there.
     */
    @ReactMethod
    public void getCognitoValueForKey(String key, Callback callback){
        String value = mDataset.get(key);
        callback.invoke(value);
    }

    /**
     * Writes the value, then starts a sync so the change is sent.
     */
    @ReactMethod
    public void setCognitoKeyToValue(String key, String value){
        mDataset.put(key, value);
        syncCognito();
    }

    /**
     * true unlocks the drawer for swiping, and false locks it closed. The drawer is looked up on
     * the calling thread, but the lock mode is changed on the UI thread.
     */
    @ReactMethod
    public void setSideMenuPanEnabled(final boolean enabled){
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }

        final DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        if (layout != null) {
            Runnable task = new Runnable(){
                @Override
                public void run() {
                    int mode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
                    layout.setDrawerLockMode(mode);
                }
            };
            UiThreadUtil.runOnUiThread(task);
        }
    }

    /**
     * Reports 0 when there is no activity; otherwise reports the support fragment manager's back
     * stack size.
     */
    @ReactMethod
    public void getFragmentBackStackCount(Callback callback){
        HomeActivity activity = HomeActivity.getHomeActivity();
        if(activity == null){
            callback.invoke(0);
        }else {
            FragmentManager manager = activity.getSupportFragmentManager();
            callback.invoke(manager.getBackStackEntryCount());
        }
    }

    /**
     * Pops back to the first back-stack entry inclusively, which empties the back stack. With an
     * empty stack, nothing is popped.
     */
    @ReactMethod
    public void popToRoot() {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if(activity != null){
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
                manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @ReactMethod
    public void toggleSideMenuDrawer(String type) {
        // The native side menu is no longer supported; only a log is written.
        ContraUtils.log("LanravoModule", "i", "Side Menu is no longer Native. Please use the OTA version.");
    }

    @ReactMethod
    public void setupNotifications() {
        // No-op.
    }

    /**
     * Stores the title and body for the sync notification. If the activity is already stopped, the
     * notification is sent at once; otherwise the values are only stored.
     */
    @ReactMethod
    public void setLocalNotificationListener(String title, String body) {

        ApplicationBackgroundMonitor.setSyncNotificationTitle(title);
        ApplicationBackgroundMonitor.setSyncNotificationBody(body);

        if (ApplicationBackgroundMonitor.isActivityStopped()) {
            ApplicationBackgroundMonitor.sendLocalNotification();
        }
    }

    /**
     * Answers whether the background monitor currently sees the activity as stopped.
     */
    @ReactMethod
    void isActivityBackgrounded(Callback callback) {
        boolean stopped = ApplicationBackgroundMonitor.isActivityStopped();
        callback.invoke(stopped);
    }

    /**
     * The score arrives as a string and is parsed with BigDecimal, which keeps its exact decimal
     * digits; a non-numeric string throws NumberFormatException.
     */
    @ReactMethod
    public void reportScore(ReadableMap matchRaw, String score) {
        Match match = Match.createFromReadableMap(matchRaw);
        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();
        mReportScoreManager.submit(user, match, new BigDecimal(score));
    }

    /**
     * Aborts the match for the currently stored user through the score manager.
     */
    @ReactMethod
    public void abortMatch(ReadableMap matchRaw) {
        Match match = Match.createFromReadableMap(matchRaw);
        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();
        mReportScoreManager.abort(user, match);
    }

    /**
     * Answers whether a match score is being posted right now.
     */
    @ReactMethod
    public void isShowingNativeDialog(Callback callback) {
        boolean postingScore = mReportScoreManager.isPostingMatchScore();
        callback.invoke(postingScore);
    }

    /**
     * Matches devices whose model string contains SM-G95.
     */
    @ReactMethod
    public void isDeviceSamsungS8(Callback callback) {
        boolean isSamsungS8 = Build.MODEL.contains("SM-G95");
        callback.invoke(isSamsungS8);
    }

    /**
     * Answers true at once when READ_CONTACTS is already held. Otherwise it asks through
     * PermissionUtils with the explanation strings, records a denial in preferences, and answers
     * with the result.
     */
    @ReactMethod
    public void requestContactsPermission(final Callback callback) {
        PermissionUtils permissions = LanravoApplicationDelegate.getPermissionUtils();
        if (permissions.hasPermission(Manifest.permission.READ_CONTACTS)) {
            callback.invoke(true);
        } else {
            permissions.requestPermission(
                Manifest.permission.READ_CONTACTS,
                getReactApplicationContext().getResources().getString(R.string.needs_permission_title),
                getReactApplicationContext().getResources().getString(R.string.contacts_permission_explanation),
                getReactApplicationContext().getResources().getString(R.string.go_to_contacts_permission_settings),
                new PermissionUtils.PermissionObserver() {
                    @Override
                    public void onPermissionResult(String perm, boolean wasGranted) {
                        if (!wasGranted) {
                            mLanravoPreferences.setHasDeniedPermission(Manifest.permission.READ_CONTACTS);
                        }

                        callback.invoke(wasGranted);
                    }
                }
            );
        }
    }

    /**
     * Exits on the UI thread with a delay of 0.
     */
    @ReactMethod
    public void exitLanravo() {
        Runnable exitLanravo = new Runnable() {
            @Override
            public void run() {
                HomeActivity activity = HomeActivity.getHomeActivity();
                GameUtils.exitLanravoWithDelay(activity, 0);
            }
        };

        UiThreadUtil.runOnUiThread(exitLanravo);
    }

    /**
     * Hands the JSON string to the crashlytics helper as received.
     */
    @ReactMethod
    public void updateCrashlyticsValues(String json) {
        mSKZCrashlyticsUtils.updateCrashlyticsData(json);
    }

    /**
     * Elapsed time since the class was loaded, sent as a double. Loaded at 1,000 ms and called at
     * 61,000 ms, it answers 60000.0.
     */
    @ReactMethod
    public void getSessionLengthInMillis(Callback successCallback) {
        long currentTime = System.currentTimeMillis();
        double difference = currentTime - sessionLengthMillis;
        successCallback.invoke(difference);
    }

    /**
     * Uses the registered instance's context, which is this module's own context whenever
     * sInstance is this module.
     */
    @ReactMethod
    public void playWinSound() {
        LanravoModule module = LanravoModule.getInstance();
        ReactApplicationContext context = module.getReactApplicationContext();
        LanravoAudioController.getInstance(context).playSFXSound(context);
    }

    @ReactMethod
    public void updateLanravoMusicVolume(float volume) {
        LanravoModule module = LanravoModule.getInstance();
        ReactApplicationContext context = module.getReactApplicationContext();
        LanravoAudioController.getInstance(context).updateLanravoMusicVolume(volume);
    }

    @ReactMethod
    public void updateSFXVolume(float volume) {
        LanravoModule module = LanravoModule.getInstance();
        ReactApplicationContext context = module.getReactApplicationContext();
        LanravoAudioController.getInstance(context).updateSFXVolume(volume);
    }

    /**
     * Replies in (error, result) form. Success gives (null, true); failure gives an error map
     * whose responseObject.localizedDescription holds the error message.
     */
    @ReactMethod
    public void verifyUserWithPassword(String email, String password, final Callback callback) {
        ApiCommon
                .getInstance()
                .verifyCredentials(email, password, new LanravoCallback<Object>(HomeActivity.getHomeActivity(), false) {
            @Override
            public void success(Object o) {
                callback.invoke(null, true);
            }

            @Override
            public void failure(LanravoError error) {
                WritableMap informationFinal = new WritableNativeMap();
                WritableMap information = new WritableNativeMap();
                information.putString("localizedDescription", error.getLocalizedMessage());
                informationFinal.putMap("responseObject", information);
                callback.invoke(informationFinal, null);
            }
        });
    }

    /**
     * PUTs content as application/octet-stream to the given URL, writing the string with the
     * platform default charset. It replies in (error, result) form, with
     * responseObject.localizedDescription holding the status message or the exception text. The
     * request runs on the thread that calls this method.
     */
    @ReactMethod
    public void uploadImageToPresignedURL(String content, String urlOfUpload, Callback callback) {
        try {
            URL url = new URL(urlOfUpload);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", "" + content.length());

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(content);
            out.flush();
            out.close();

            ContraUtils.log("S3 upload", "d", "Image Picker call: (" + connection.getResponseCode() + ") " + connection.getResponseMessage());

            // Status codes 200 to 299 count as success; 404, for instance, goes to the error
            // branch.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                WritableMap errorMessage = new WritableNativeMap();
                WritableMap error = new WritableNativeMap();
                error.putString("localizedDescription", connection.getResponseMessage());
                errorMessage.putMap("responseObject", error);
                callback.invoke(errorMessage, null);
            } else {
                callback.invoke(null, true);
            }
        } catch(MalformedURLException e) {
            ContraUtils.log("S3 upload", "d", "Image Picker error call: " + e.toString());
            WritableMap errorMessage = new WritableNativeMap();
            WritableMap error = new WritableNativeMap();
            error.putString("localizedDescription", e.toString());
            errorMessage.putMap("responseObject", error);
            callback.invoke(errorMessage, null);
        } catch(IOException e) {
            ContraUtils.log("S3 upload", "d", "Image Picker error call: " + e.toString());
            WritableMap errorMessage = new WritableNativeMap();
            WritableMap error = new WritableNativeMap();
            error.putString("localizedDescription", e.toString());
            errorMessage.putMap("responseObject", error);
            callback.invoke(errorMessage, null);
        }
    }

    /**
     * Emits UpdateUserSummary before the new user data is saved, then renames the saved account
     * from oldUsername to newUsername.
     */
    @ReactMethod
    public void reloadUsernameLanravo(String oldUsername, String newUsername, ReadableMap userData) {
        User user = User.createFromReadableMap(userData);
        HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");
        LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).updateUser(user);
        authController.updateUserName(oldUsername, newUsername);
    }

    /**
     * Logs in with the given credentials. On success it signals a user change, disconnects chat,
     * cancels matchmaking, saves the account, refreshes MoPub ad units and invokes callback at
     * once, then relaunches home 300 ms later. On failure it logs and invokes callback. Either
     * way, callback gets no arguments.
     */
    @ReactMethod
    public void switchAccount(final String username, final String password, final Callback callback) {
        // Read before login, so a landscape game setting from before the switch is applied again
        // when home relaunches.
        final boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
        final HomeActivity activity = HomeActivity.getHomeActivity();
        final LanravoApi apiClient = LanravoApplicationDelegate.getApiClient().api();
        final AccountAuthController accountController = AccountAuthController.getInstance(activity);
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity);

        LoginUtil.getInstance(activity).login(username, password, new Runnable() {
            @Override
            public void run() {
              sendUserLogOutEvent();
              disconnectChat();
              sendUserLogOutCancelSyncMatchmaking();
              // The relaunch is deferred by 300 ms, so it runs after callback below has already
              // been invoked.
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                  public void run() {
                    if (isGameLandscape) {
                        LanravoPreferences.instance(activity).setGamePresentationOrientation("landscape");
                    }

                    LoginUtil.launchHomeAfterSignInNoFtue(activity, true, true, false);
                  }
              }, 300);  //the time is in milliseconds

              // Saves the logged-in user with the password used for this login in the account
              // controller.
              User user = prefs.getUser();
              accountController.addAccount(user, password);
              // The ad-unit refresh runs on its own: success stores the units, failure only logs,
              // and neither affects callback.
              apiClient.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(activity) {
                  @Override
                  public void success(MoPubAdUnits[] units) {
                    LanravoPreferences.instance(LanravoApplicationDelegate.getContext()).updateMopubAdUnits(units);
                  }

                  @Override
                  public void failure(LanravoError error) {
                    ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
                  }
              });
              callback.invoke();
            }
        }, new Runnable() {
            @Override
            public void run() {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                callback.invoke();
            }
        }, true, false);
    }

    /**
     * Opens the system app-details screen for this package; without HomeActivity, nothing opens.
     */
    @ReactMethod
    public void goToAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity != null) {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows the picker only when more than one account is stored. With zero or one account, a null
     * controller, a dismissed picker or an account without a name, completion runs without
     * switching. A chosen account is switched using its stored credential, and completion runs
     * from switchAccount's callback.
     */
    @ReactMethod
    public void displayAccountPickerIfAvailable(final Callback completion) {
        final AccountAuthController accountController = AccountAuthController.getInstance(HomeActivity.getHomeActivity(), true);
        if (accountController == null || accountController.getAccountCount() <= 1) {
            completion.invoke();
            return;
        }
        LanravoAccountPicker.displayAccountPicker(HomeActivity.getHomeActivity(), new LanravoAccountPicker.AccountPickerHandler() {
            @Override
            public void completion(LanravoAccount account) {
                if (account == null || account.getName() == null) {
                    completion.invoke();
                } else {
                    switchAccount(account.getName(), accountController.getUserCredential(account.getName()), new Callback() {
                        @Override
                        public void invoke(Object... args) {
                            completion.invoke();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the password as pending, then commits it under the given name and the current user id.
     * The commit needs that pending value, so the two calls must stay in this order.
     */
    @ReactMethod
    public void saveAccountForSSO(String usernameOrEmail, String password) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        AccountAuthController.getInstance(homeActivity).setPendingAccount(password, homeActivity);
        AccountAuthController.getInstance(homeActivity).commitPendingAccount(usernameOrEmail, LanravoPreferences.instance(homeActivity).getCurrentUserId(), homeActivity);
    }

    /**
     * Picasso target that starts the coin shower when the icon bitmap loads.
     */
    private static class LanravoPicassoTarget implements Target {

        /**
         * Static, so the target stays strongly referenced while Picasso loads the bitmap.
         */
        private static LanravoPicassoTarget instance;
        private HomeActivity activity;
        private ReadableMap params;
        private Uri uri;

        private LanravoPicassoTarget(HomeActivity activity, ReadableMap params, Uri uri) {
            this.activity = activity;
            this.params = params;
            this.uri = uri;
        }

        /**
         * Reuses the cached target when both activity and URI match, and creates a new one
         * otherwise. Params are replaced either way, so the newest shower settings are used.
         */
        public static Target instance(HomeActivity activity, ReadableMap params, Uri uri) {
            if (instance == null || instance.activity != activity || !instance.uri.equals(uri)) {
                instance = new LanravoPicassoTarget(activity, params, uri);
            }
            instance.params = params;
            return instance;
        }

        /**
         * Runs the animation with the params current at delivery time, which a later
         * showCoinShower call may already have replaced.
         */
        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ContraUtils.log(TAG, "d", "Picasso onBitmapLoaded: " + bitmap);
            executeCoinShowAnimation(params, bitmap, activity);
        }

        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ContraUtils.log(TAG, "e", "Picasso Unable to fetch image for " + PRACTICE_CURRENCY_ICON_KEY);
        }

        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            ContraUtils.log(TAG, "d", "Picasso loading: " + uri);
        }
    }

    /**
     * Dagger scope for the module subcomponent. Bindings marked with it, such as the
     * ConnectivityManager, are created once per component.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Scope
    public @interface LanravoModuleScope { }

    /**
     * Subcomponent built in inject from the app component's lanravoModuleBuilder. Its builder
     * binds the module instance and takes the ProviderModule before build.
     */
    @LanravoModuleScope
    @Subcomponent(modules = ProviderModule.class)
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder lanravoModule(LanravoModule module);

            Builder providerModule(ProviderModule provider);

            Component build();
        }

        void inject(LanravoModule lanravoModule);
    }
}
