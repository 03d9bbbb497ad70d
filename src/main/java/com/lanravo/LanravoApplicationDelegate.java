/*
 * Keeps one process-wide instance that builds the app's Dagger object graph, holds the managers
 * and utilities injected from it, and tracks which activity is currently registered. Activities
 * call initDagger first. The first call creates the instance from the activity's Application,
 * builds AppComponent with LanravoApplicationModule and injects the fields, and every call
 * registers the activity. After that, the static getters hand out the injected objects, and
 * register and unregister calls keep the current, home and welcome activity references up to date.
 * The inner module reads those references and the Application from the enclosing instance, so its
 * unscoped bindings see them as they are at injection time.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.Rx.RxJavaHelper;
import com.lanravo.util.Rx.RxSchedulerProviderImpl;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Component;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class LanravoApplicationDelegate {

    /**
     * The single instance that every static getter reads. It is null until the first initDagger
     * call and is never reset afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    static LanravoApplicationDelegate mLanravoApplicationDelegate;

    @Inject
    @NonNull
    ApiClient mApiClient;

    @VisibleForTesting
    AppComponent mAppComponent;

    @Inject
    @NonNull
    CognitoTrackManager mCognitoTrackManager;

    /**
     * The most recently registered activity. It is cleared only when that same instance is
     * unregistered, so it can briefly lag behind the real foreground activity.
     */
    @VisibleForTesting
    Activity mCurrentActivity;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    @Inject
    @NonNull
    PreferencesManager.DefaultManager mDefaultPreferencesManager;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    /**
     * Set while a HomeActivity is registered and read by provideHomeActivity in the module.
     */
    @VisibleForTesting
    HomeActivity mHomeActivity;

    @Inject
    @NonNull
    ImageUtils mImageUtils;

    @Inject
    @NonNull
    LocationUtils mLocationUtils;

    @Inject
    @NonNull
    OkHttpClient mOkHttpClient;

    @Inject
    @NonNull
    PermissionUtils mPermissionUtils;

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;

    @Inject
    @NonNull
    LanravoAssetManager mLanravoAssetManager;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferencesManager;

    @Inject
    @NonNull
    LanravoReactNativeController mLanravoReactNativeController;

    @Inject
    @NonNull
    PreferencesManager.UserManager mUserPreferencesManager;

    /**
     * Set while a WelcomeActivity is registered and read by provideWelcomeActivity in the module.
     */
    @VisibleForTesting
    WelcomeActivity mWelcomeActivity;

    /**
     * Taken from the first activity passed to initDagger. Both getContext and the module's
     * Application and Context bindings depend on it.
     */
    @VisibleForTesting
    Application mApplication;

    /**
     * Entry point that each activity must reach before using the other static getters, because
     * most of them dereference the instance without a null check. Only the first call builds and
     * injects the graph. Later calls, even from other activities, only register the activity.
     */
    public static void initDagger(@NonNull Activity activity) {
        if (null == mLanravoApplicationDelegate) {
            mLanravoApplicationDelegate = new LanravoApplicationDelegate(activity);
            mLanravoApplicationDelegate.lanravoComponentInject();
        }
        mLanravoApplicationDelegate.handleActivityRegistration(activity, true);
    }

    /**
     * Assumes initDagger has already run. It records the activity as current and, for a home or
     * welcome activity, in its dedicated field.
     */
    public static void registerDaggerActivity(@NonNull Activity activity) {
        mLanravoApplicationDelegate.handleActivityRegistration(activity, true);
    }

    /**
     * Clears the type-specific field and the current activity, but the current activity is cleared
     * only if it is this same instance.
     */
    public static void unregisterDaggerActivity(@NonNull Activity activity) {
        mLanravoApplicationDelegate.handleActivityRegistration(activity, false);
    }

    @NonNull
    public static AppComponent getComponent() {
        return mLanravoApplicationDelegate.mAppComponent;
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return mLanravoApplicationDelegate.mCurrentActivity;
    }

    @NonNull
    public static Context getContext() {
        // Returns the application context, not an activity, so callers can hold it without keeping
        // a screen alive.
        return mLanravoApplicationDelegate.mApplication.getApplicationContext();
    }

    @NonNull
    public static LanravoReactNativeController getReactController() {
        return mLanravoApplicationDelegate.mLanravoReactNativeController;
    }

    @Nullable
    public static LanravoAssetManager getAssetManager() {
        // Null-safe before initDagger, unlike most getters here, so it can be called from code
        // that may run before the graph exists.
        return mLanravoApplicationDelegate == null ? null : mLanravoApplicationDelegate.mLanravoAssetManager;
    }

    @NonNull
    public static PreferencesManager.DefaultManager getDefaultPreferencesManager() {
        return mLanravoApplicationDelegate.mDefaultPreferencesManager;
    }

    @Nullable
    public static PreferencesManager.LanravoManager getLanravoPreferencesManager() {
        // Null-safe in the same way as getAssetManager, returning null while no instance exists.
        return mLanravoApplicationDelegate == null ? null : mLanravoApplicationDelegate.mLanravoPreferencesManager;
    }

    @NonNull
    public static PreferencesManager.UserManager getUserPreferencesManager() {
        return mLanravoApplicationDelegate.mUserPreferencesManager;
    }


    @NonNull
    public static ImageUtils getImageUtils() {
        return mLanravoApplicationDelegate.mImageUtils;
    }

    @NonNull
    public static PermissionUtils getPermissionUtils() {
        return mLanravoApplicationDelegate.mPermissionUtils;
    }

    @NonNull
    public static ReportScoreManager getReportScoreUtils() {
        return mLanravoApplicationDelegate.mReportScoreManager;
    }

    @NonNull
    public static CognitoTrackManager getCognitoTrackManager() {
        return mLanravoApplicationDelegate.mCognitoTrackManager;
    }

    @NonNull
    public static SKZCrashlyticsUtils getSKZCrashlyticsUtils() {
        return mLanravoApplicationDelegate.mSKZCrashlyticsUtils;
    }

    @NonNull
    public static ApiClient getApiClient() {
        // Returns null when the graph has not been built yet.
        if (mLanravoApplicationDelegate == null) {
            return null;
        }
        // Calls refreshAuth on every lookup before returning the shared singleton client.
        mLanravoApplicationDelegate.mApiClient.refreshAuth();
        return mLanravoApplicationDelegate.mApiClient;
    }

    @NonNull
    public static OkHttpClient getOkHttpClient() {
        // Null-safe before initDagger. Otherwise it returns the singleton client with the 10 MiB
        // disk cache and the ETag interceptor.
        return mLanravoApplicationDelegate == null ? null : mLanravoApplicationDelegate.mOkHttpClient;
    }

    @NonNull
    public static DeviceUtils getDeviceUtils() {
        return mLanravoApplicationDelegate.mDeviceUtils;
    }

    @NonNull
    public static DeepLinkUtil getDeepLinkUtil() {
        return  mLanravoApplicationDelegate.mDeepLinkUtil;
    }

    @NonNull
    public static LocationUtils getLocationUtils() {
        return mLanravoApplicationDelegate.mLocationUtils;
    }

    @VisibleForTesting
    LanravoApplicationDelegate(@NonNull Activity activity) {
        mApplication = activity.getApplication();
    }

    /**
     * Handles both registering and unregistering through the flag. For example, registering
     * activity A and then B makes B current. Unregistering A afterwards leaves B current, because
     * the identity check fails. Unregistering any HomeActivity nulls mHomeActivity whatever
     * instance was stored.
     */
    private void handleActivityRegistration(@NonNull Activity activity, boolean register) {
        if (activity instanceof HomeActivity) {
            mHomeActivity = register ? (HomeActivity) activity : null;
        } else if (activity instanceof WelcomeActivity) {
            mWelcomeActivity = register ? (WelcomeActivity) activity : null;
        }

        if (register) {
            mCurrentActivity = activity;
        } else if (null != mCurrentActivity && mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    /**
     * The delegate itself is bound into the graph through the builder, and the module is created
     * fresh here. Singletons and the module's cached fields therefore belong to this one
     * component.
     */
    private void lanravoComponentInject() {
        mAppComponent = DaggerLanravoApplicationDelegate_AppComponent.builder()
                .application(this)
                .lanravoApplicationModule(new LanravoApplicationModule())
                .build();

        // Fills every @Inject field of this instance. This is what makes the static getters return
        // non-null objects.
        mAppComponent.inject(this);
    }

    /**
     * Drops the current graph and builds a new one with a new module. Every singleton, including
     * the control center and the tracking manager, is then created again, and the injected fields
     * are overwritten. References obtained earlier keep pointing at the old objects.
     */
    public static void forceRefreshComponent() {
        mLanravoApplicationDelegate.mAppComponent = null;
        mLanravoApplicationDelegate.lanravoComponentInject();
    }

    /**
     * Singleton-scoped root component. Besides injecting the delegate, it exposes builders for the
     * subcomponents that activities and managers use to inject themselves.
     */
    @Singleton
    @Component(modules = LanravoApplicationModule.class)
    public interface AppComponent {
        @Component.Builder
        interface Builder {
            /**
             * Binds the delegate instance into the graph, so its state is reachable from the
             * module.
             */
            @BindsInstance
            Builder application(LanravoApplicationDelegate sdk);

            Builder lanravoApplicationModule(LanravoApplicationModule module);

            AppComponent build();
        }
        /**
         * Used only by lanravoComponentInject to populate the delegate's fields.
         */
        void inject(LanravoApplicationDelegate injector);
        WelcomeActivity.Component.Builder welcomeActivityBuilder();
        HomeActivity.Component.Builder homeActivityBuilder();
        LoadingActivity.Component.Builder loadingActivityBuilder();
        DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder();
        LanravoControlCenter.Component.Builder controlCenterBuilder();
        LanravoModule.Component.Builder lanravoModuleBuilder();
        LanravoAssetManager.Component.Builder assetManagerBuilder();
        LanravoAssetManager.ThemeManager.Component.Builder themeBuilder();
        LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder();
        ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder();
        PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder();
        PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder();
        PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder();
        ApiClient.Component.Builder apiClientBuilder();
    }

    /**
     * An inner, non-static class, so its provider methods read mApplication and the activity
     * fields of the enclosing delegate. The subcomponents listed here become available under this
     * component.
     */
    @dagger.Module(subcomponents = {
            WelcomeActivity.Component.class,
            HomeActivity.Component.class,
            PreferencesManager.DefaultManager.Component.class,
            PreferencesManager.LanravoManager.Component.class,
            PreferencesManager.UserManager.Component.class,
            LanravoAssetManager.Component.class,
            LanravoAssetManager.ThemeManager.Component.class,
            LanravoReactNativeController.Component.class})
    class LanravoApplicationModule {

        // 10 * 1024 * 1024 = 10,485,760 bytes, which is the size limit of the OkHttp disk cache.
        private static final int MAX_CACHE_SIZE = 10 * 1024 * 1024;

        // Shared by provideCognitoManager and provideCognitoLifecycle, so both bindings resolve to
        // the same tracking object within one module.
        private CognitoTrackManager mCognitoTrackManager;
        private LanravoControlCenter mLanravoControlCenter;

        @Provides
        @Singleton
        @NonNull
        LanravoControlCenter provideControlCenter(Context context) {
            // create is called only when this module has not cached an instance yet. The result is
            // then read back through get, so a rebuilt module calls create again.
            if (null == mLanravoControlCenter) {
                LanravoControlCenter.create(context);
                mLanravoControlCenter = LanravoControlCenter.get();
            }
            return mLanravoControlCenter;
        }

        // Unscoped, so each injection receives whatever activity is current at that moment, or
        // null if none is.
        @Provides
        @Named("Current")
        @Nullable
        Activity provideCurrentActivity() {
            return mCurrentActivity;
        }

        @Provides
        @Nullable
        HomeActivity provideHomeActivity() {
            return mHomeActivity;
        }

        @Provides
        @Nullable
        WelcomeActivity provideWelcomeActivity() {
            return mWelcomeActivity;
        }

        // Each manager provider follows the same steps: construct the implementation, pass it and
        // the component to its inject method, and return it. Being @Singleton, this runs at most
        // once per component.
        @Provides
        @Singleton
        @NonNull
        LanravoReactNativeController provideReactController(AppComponent component) {
            LanravoReactNativeController controller = new LanravoReactNativeControllerImpl();
            controller.inject(component, controller);
            return controller;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoAssetManager provideAssetManager(AppComponent component) {
            LanravoAssetManager assetManager = new LanravoAssetManagerImpl();
            assetManager.inject(component, assetManager);
            return assetManager;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoAssetManager.ThemeManager provideThemeManager(AppComponent component) {
            LanravoAssetManager.ThemeManager themeManager = new LanravoAssetManagerImpl.ThemeManagerImpl();
            themeManager.inject(component, themeManager);
            return themeManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.DefaultManager provideDefaultPreferencesManager(AppComponent component) {
            PreferencesManager.DefaultManager defaultManager = new PreferencesManagerImpl.DefaultManagerImpl();
            defaultManager.inject(component, defaultManager);
            return defaultManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.LanravoManager provideLanravoPreferencesManager(AppComponent component) {
            PreferencesManager.LanravoManager lanravoManager = new PreferencesManagerImpl.LanravoManagerImpl();
            lanravoManager.inject(component, lanravoManager);
            return lanravoManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.UserManager provideUserPreferencesManager(AppComponent component) {
            PreferencesManager.UserManager userManager = new PreferencesManagerImpl.UserManagerImpl();
            userManager.inject(component, userManager);
            return userManager;
        }

        // init runs only after inject has handed the client the component. The client is therefore
        // initialized before any consumer, including the LanravoApi and UserApi bindings, receives
        // it.
        @Provides
        @Singleton
        @NonNull
        ApiClient provideApiClient(AppComponent component) {
            ApiClient apiClient = new ApiClientImpl();
            apiClient.inject(component, apiClient);
            apiClient.init();
            return apiClient;
        }

        // Derived from the singleton ApiClient, so it is the client's own API object and not a
        // separate instance.
        @Provides
        @Singleton
        @NonNull
        LanravoApi provideLanravoApi(ApiClient apiClient) {
            return apiClient.api();
        }

        @Provides
        @Singleton
        @NonNull
        UserApi provideUserApi(ApiClient apiClient) {
            return apiClient.user();
        }

        @Provides
        @Singleton
        @NonNull
        RxJavaHelper.RxSchedulerProvider provideRxSchedulerProvider() {
            return new RxSchedulerProviderImpl();
        }

        // Unscoped, so it re-reads mApplication from the enclosing delegate each time it is
        // requested.
        @Provides
        @NonNull
        Application provideApplication() {
            return mApplication;
        }

        @Provides
        @Singleton
        Context provideContext() {
            return mApplication.getApplicationContext();
        }

        // Maps Java camelCase fields to snake_case JSON keys. For example, a field userName is
        // read from and written to "user_name".
        @Provides
        @Singleton
        @NonNull
        Gson provideGson() {
            return new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }

        // Lazily creates the tracking manager from location, preference and device dependencies,
        // storing it in the field shared with the lifecycle binding.
        @Provides
        @Singleton
        @NonNull
        CognitoTrackManager provideCognitoManager(Context context, LocationUtils locationUtils, PreferencesManager.LanravoManager lanravoPreferencesManager, PreferencesManager.UserManager userPreferencesManager, DeviceUtils deviceUtils) {
            if (null == mCognitoTrackManager) {
                mCognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils, lanravoPreferencesManager, userPreferencesManager, deviceUtils);
            }
            return mCognitoTrackManager;
        }

        // Returns the same field as provideCognitoManager. Whichever binding is requested first
        // constructs it, and the second reuses it. This compiles only because CognitoTrackManager
        // is a CognitoLifecycleOwner.
        @Provides
        @Singleton
        @NonNull
        HomeActivity.CognitoLifecycleOwner provideCognitoLifecycle(Context context, LocationUtils locationUtils, PreferencesManager.LanravoManager lanravoPreferencesManager, PreferencesManager.UserManager userPreferencesManager, DeviceUtils deviceUtils) {
            if (null == mCognitoTrackManager) {
                mCognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils, lanravoPreferencesManager, userPreferencesManager, deviceUtils);
            }
            return mCognitoTrackManager;
        }

        // The cache lives in the app's cache directory with the limit above. The ETag interceptor
        // is added as an application interceptor, so it runs before the cache and network layers.
        @Provides
        @Singleton
        @NonNull
        OkHttpClient provideOkHttpClient(Context context, LanravoInterceptor.ETagInterceptor eTagInterceptor) {
            return new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), MAX_CACHE_SIZE))
                    .addInterceptor(eTagInterceptor)
                    .build();
        }
    }

    /**
     * Matches the inject(component, self) calls in the provider methods above. P is the parent
     * component that the object uses to build its own subcomponent, and T is the object being
     * injected.
     */
    public interface LanravoComponentInitializer<P, T> {
        void inject(P parent, T component);
    }
}
