/*
 * Wires the app's object graph for dependency injection. The root component holds one Provider per
 * app-wide dependency, all assigned once in initialize from the application module. Nested
 * builders use these to inject activities, React Native bridge modules, the API client, and the
 * asset and preference managers. Most providers are wrapped in DoubleCheck, so the first get()
 * creates the object and every later get() on the same component returns it; the current-activity,
 * home-activity, application and React-context providers are not wrapped and call their module
 * method again on each get(). Callers obtain the root through builder(), set both the application
 * and its module, call build, then inject; each nested builder needs its target object before
 * build, and its component's inject fills the target's fields from the root's providers plus any
 * providers that nested component creates for itself.
 */
package com.lanravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.DeepLinkDispatcherActivity_MembersInjector;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.LoadingActivity_MembersInjector;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.WelcomeActivity_MembersInjector;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.activity.home.HomeActivityControllerImpl_Factory;
import com.lanravo.activity.home.HomeActivity_MembersInjector;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.ApiClientImpl_MembersInjector;
import com.lanravo.api.ApiCommon_MembersInjector;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.ApiTransactions_Factory;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.LanravoInterceptor_ETagInterceptor_Factory;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoOTAPackage_Factory;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.LanravoReactBridge_Factory;
import com.lanravo.react.LanravoReactBridge_PackageLoader_Factory;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.LanravoReactNativeControllerImpl_MembersInjector;
import com.lanravo.react.LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory;
import com.lanravo.react.LanravoReactNativeController_ControllerModule_ProvideReactContextFactory;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.LanravoModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule_ProviderModule_ProvideConnectivityManagerFactory;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.PreferencesManagerImpl_DefaultManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_LanravoManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_UserManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory;
import com.lanravo.storage.PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory;
import com.lanravo.storage.PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.storage.LanravoAssetManagerImpl_MembersInjector;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.sync.NetworkConnectivityManager_Factory;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ConcurrencyUtil_Factory;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.DeviceUtils_Factory;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.ImagePrefetcher_Factory;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.ImageUtils_Factory;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.IntegrationVerification_Factory;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LocationUtils_Factory;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.PermissionUtils_Factory;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.ReportScoreManager_Factory;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.SKZCrashlyticsUtils_Factory;
import com.lanravo.util.XmlParseHelper_Factory;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.deeplink.DeepLinkUtil_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Implementation of {@link LanravoApplicationDelegate.AppComponent}.
 * Holds the application-wide {@link Provider}s and builds the subcomponents
 * that inject activities, modules and managers.
 */
@SuppressWarnings("all")
public final class DaggerLanravoApplicationDelegate_AppComponent implements LanravoApplicationDelegate.AppComponent {
	/**
	 * Wraps this component itself as a Provider whose get() always returns this same object, so
	 * module methods that receive it can reach the nested builders declared below.
	 */
	private Provider<LanravoApplicationDelegate.AppComponent> appComponentProvider;

	/**
	 * Memoized React Native controller, also fed to homeActivityControllerImplProvider. It is
	 * injected into the application delegate, the control center, the home and loading activities
	 * and the bridge module, so all of them share one controller.
	 */
	private Provider<LanravoReactNativeController> provideReactControllerProvider;

	/**
	 * Memoized asset manager; besides the application delegate it feeds the ETag interceptor,
	 * integration verification and the OTA package provider.
	 */
	private Provider<LanravoAssetManager> provideAssetManagerProvider;

	/**
	 * The three preference-manager providers each pass the component to their module method; each
	 * yields one instance for the app's lifetime once first requested.
	 */
	private Provider<PreferencesManager.DefaultManager> provideDefaultPreferencesManagerProvider;

	/**
	 * The most widely used provider here: nearly every utility factory and every injected activity
	 * takes the Lanravo preferences manager.
	 */
	private Provider<PreferencesManager.LanravoManager> provideLanravoPreferencesManagerProvider;

	private Provider<PreferencesManager.UserManager> provideUserPreferencesManagerProvider;

	/**
	 * Kept as the concrete factory type and not wrapped in DoubleCheck, so nothing is cached and
	 * every get() asks the module again. Objects that hold this provider receive whatever the
	 * module reports at call time, not the value from when they were built.
	 */
	private LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory provideCurrentActivityProvider;

	/**
	 * Memoized Context; most utility factories and all three nested preference components take it.
	 */
	private Provider<Context> provideContextProvider;

	private Provider<PermissionUtils> permissionUtilsProvider;

	private Provider<ImageUtils> imageUtilsProvider;

	/**
	 * One client shared by the user and Lanravo API providers, the application delegate and the
	 * loading activity.
	 */
	private Provider<ApiClient> provideApiClientProvider;

	private Provider<UserApi> provideUserApiProvider;

	private Provider<DeviceUtils> deviceUtilsProvider;

	private Provider<ReportScoreManager> reportScoreManagerProvider;

	private Provider<CognitoTrackManager> provideCognitoManagerProvider;

	/**
	 * Built from Lanravo preferences and the asset manager; in this component only the OkHttp
	 * client provider consumes it.
	 */
	private Provider<LanravoInterceptor.ETagInterceptor> eTagInterceptorProvider;

	private Provider<OkHttpClient> provideOkHttpClientProvider;

	private Provider<SKZCrashlyticsUtils> sKZCrashlyticsUtilsProvider;

	/**
	 * Unscoped like the current-activity factory, so each get() calls the module anew; only the
	 * DeepLinkUtil factory depends on it.
	 */
	private LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory provideHomeActivityProvider;

	private Provider<DeepLinkUtil> deepLinkUtilProvider;

	private Provider<IntegrationVerification> integrationVerificationProvider;

	private Provider<LanravoApi> provideLanravoApiProvider;

	private Provider<LanravoControlCenter> provideControlCenterProvider;

	/**
	 * Raw Provider type; its value is cast to HomeActivity.Controller where the home activity is
	 * injected.
	 */
	private Provider homeActivityControllerImplProvider;

	/**
	 * Memoized apart from provideCognitoManagerProvider even though both take the same five
	 * dependencies, so the home activity's lifecycle owner comes from its own cached provider
	 * rather than the application's track manager.
	 */
	private Provider<HomeActivity.CognitoLifecycleOwner> provideCognitoLifecycleProvider;

	private Provider<LocationUtils> locationUtilsProvider;

	/**
	 * Created by a factory with no inputs; shared by ApiTransactions and by the common fields set
	 * on every ApiClientImpl.
	 */
	private Provider<LanravoActionManager> lanravoActionManagerProvider;

	private Provider<ImagePrefetcher> imagePrefetcherProvider;

	private Provider<ConcurrencyUtil> concurrencyUtilProvider;

	/**
	 * Unscoped; used only by the React bridge factory inside the controller component.
	 */
	private LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory provideApplicationProvider;

	/**
	 * Memoized Gson; the React bridge factory is its only consumer in this component.
	 */
	private Provider<Gson> provideGsonProvider;

	/**
	 * Private, so instances come only from Builder.build, after its required inputs have been
	 * checked.
	 */
	private DaggerLanravoApplicationDelegate_AppComponent(Builder builder) {
		initialize(builder);
	}

	/**
	 * Entry point: set the application and the module on the returned builder, then call build.
	 */
	public static LanravoApplicationDelegate.AppComponent.Builder builder() {
		return new Builder();
	}

	/**
	 * Assigns every root provider in dependency order. Each Factory.create captures the Provider
	 * objects passed to it at that moment, so a provider must be assigned before any later factory
	 * that lists it; a field still null at that point would be stored as null and fail only when
	 * that factory's get() runs. Nothing is instantiated here: every object is created lazily on
	 * its first get().
	 */
	@SuppressWarnings("unchecked")
	private void initialize(final Builder builder) {
		// Assigned first because the next five module factories take it as their second argument.
		this.appComponentProvider = InstanceFactory.create(
				(LanravoApplicationDelegate.AppComponent) this);
		// DoubleCheck.provider memoizes: the first get() runs the module method under a lock and
		// caches the result, and later calls return the cache without locking.
		this.provideReactControllerProvider = DoubleCheck
				.provider(
						(Provider<LanravoReactNativeController>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory
								.create(builder.lanravoApplicationModule,
										this.appComponentProvider));
		this.provideAssetManagerProvider = DoubleCheck.provider(
				(Provider<LanravoAssetManager>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory
						.create(builder.lanravoApplicationModule,
								this.appComponentProvider));
		this.provideDefaultPreferencesManagerProvider = DoubleCheck
				.provider(
						(Provider<PreferencesManager.DefaultManager>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory
								.create(builder.lanravoApplicationModule,
										this.appComponentProvider));
		this.provideLanravoPreferencesManagerProvider = DoubleCheck
				.provider(
						(Provider<PreferencesManager.LanravoManager>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory
								.create(builder.lanravoApplicationModule,
										this.appComponentProvider));
		this.provideUserPreferencesManagerProvider = DoubleCheck
				.provider(
						(Provider<PreferencesManager.UserManager>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory
								.create(builder.lanravoApplicationModule,
										this.appComponentProvider));
		// Left unwrapped, so each get() calls the module method; this is the provider handed to
		// the permission, image, device, report-score and React factories.
		this.provideCurrentActivityProvider = LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory
				.create(builder.lanravoApplicationModule);
		this.provideContextProvider = DoubleCheck.provider(
				(Provider<Context>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory
						.create(builder.lanravoApplicationModule));
		// Takes the current-activity, context and Lanravo preferences providers, all three already
		// assigned above.
		this.permissionUtilsProvider = DoubleCheck.provider(
				(Provider<PermissionUtils>) PermissionUtils_Factory.create(provideCurrentActivityProvider, provideContextProvider, provideLanravoPreferencesManagerProvider));
		this.imageUtilsProvider = DoubleCheck.provider((Provider<ImageUtils>) ImageUtils_Factory.create(provideCurrentActivityProvider));
		// Must precede the user API and Lanravo API providers, which wrap this client.
		this.provideApiClientProvider = DoubleCheck.provider(
				(Provider<ApiClient>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory
						.create(builder.lanravoApplicationModule,
								this.appComponentProvider));
		// Depends only on provideApiClientProvider, so it can sit anywhere after that line.
		this.provideUserApiProvider = DoubleCheck.provider(
				(Provider<UserApi>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory
						.create(builder.lanravoApplicationModule,
								this.provideApiClientProvider));
		this.deviceUtilsProvider = DoubleCheck.provider((Provider<DeviceUtils>) DeviceUtils_Factory.create(provideContextProvider, provideCurrentActivityProvider, provideLanravoPreferencesManagerProvider));
		// Needs provideUserApiProvider and deviceUtilsProvider; moving it above either assignment
		// would capture a null provider and fail on first get().
		this.reportScoreManagerProvider = DoubleCheck.provider((Provider<ReportScoreManager>) ReportScoreManager_Factory.create(provideCurrentActivityProvider, provideUserApiProvider, deviceUtilsProvider));
		// LocationUtils needs permissionUtilsProvider, and must itself come before the Cognito
		// manager and Cognito lifecycle providers that both take it.
		this.locationUtilsProvider = DoubleCheck.provider((Provider<LocationUtils>) LocationUtils_Factory.create(provideContextProvider, provideLanravoPreferencesManagerProvider, permissionUtilsProvider));
		// Takes five providers, the latest being locationUtilsProvider and deviceUtilsProvider, so
		// it has to follow both.
		this.provideCognitoManagerProvider = DoubleCheck
				.provider(
						(Provider<CognitoTrackManager>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory
								.create(builder.lanravoApplicationModule,
										this.provideContextProvider,
										this.locationUtilsProvider,
										this.provideLanravoPreferencesManagerProvider,
										this.provideUserPreferencesManagerProvider,
										this.deviceUtilsProvider));
		// Must precede the OkHttp client provider, which receives this interceptor.
		this.eTagInterceptorProvider = DoubleCheck.provider((Provider<LanravoInterceptor.ETagInterceptor>) LanravoInterceptor_ETagInterceptor_Factory.create(provideLanravoPreferencesManagerProvider, provideAssetManagerProvider));
		// Takes the context and the ETag interceptor; in this component the resulting client is
		// injected only into the application delegate.
		this.provideOkHttpClientProvider = DoubleCheck
				.provider(
						(Provider<OkHttpClient>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory
								.create(builder.lanravoApplicationModule,
										this.provideContextProvider,
										this.eTagInterceptorProvider));
		// Crash-reporting utility built from user and Lanravo preferences; shared by the
		// application, the welcome and home activities and the bridge module.
		this.sKZCrashlyticsUtilsProvider = DoubleCheck.provider((Provider<SKZCrashlyticsUtils>) SKZCrashlyticsUtils_Factory.create(provideUserPreferencesManagerProvider, provideLanravoPreferencesManagerProvider));
		this.provideHomeActivityProvider = LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory
				.create(builder.lanravoApplicationModule);
		// Receives the unscoped home-activity provider as a Provider, so DeepLinkUtil itself is
		// built once while the home activity it can reach is looked up through the module on each
		// get().
		this.deepLinkUtilProvider = DoubleCheck.provider((Provider<DeepLinkUtil>) DeepLinkUtil_Factory.create(provideHomeActivityProvider, provideContextProvider, provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider));
		this.integrationVerificationProvider = DoubleCheck.provider(
                (Provider<IntegrationVerification>) IntegrationVerification_Factory.create(provideContextProvider, provideAssetManagerProvider));
		// Wraps the same memoized API client that provideUserApiProvider uses.
		this.provideLanravoApiProvider = DoubleCheck
				.provider(
						(Provider<LanravoApi>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory
								.create(builder.lanravoApplicationModule,
										this.provideApiClientProvider));
		// Memoized control center; every activity that goes through the internal-activity injector
		// receives this same instance.
		this.provideControlCenterProvider = DoubleCheck
				.provider(
						(Provider<LanravoControlCenter>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory
								.create(builder.lanravoApplicationModule,
										this.provideContextProvider));
		// One controller for the app's lifetime: each home activity component injects from this
		// root provider, so every home activity built receives the same controller.
		this.homeActivityControllerImplProvider = DoubleCheck.provider(
                HomeActivityControllerImpl_Factory.create(provideReactControllerProvider));
		// Uses the same five inputs as the Cognito manager provider; those must all be assigned
		// before this line.
		this.provideCognitoLifecycleProvider = DoubleCheck
				.provider(
						(Provider<HomeActivity.CognitoLifecycleOwner>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory
								.create(builder.lanravoApplicationModule,
										this.provideContextProvider,
										this.locationUtilsProvider,
										this.provideLanravoPreferencesManagerProvider,
										this.provideUserPreferencesManagerProvider,
										this.deviceUtilsProvider));
		// The three providers assigned here have no dependencies, so their position only matters
		// relative to later users such as the ApiClient component.
		this.lanravoActionManagerProvider = DoubleCheck.provider((Provider<LanravoActionManager>) LanravoActionManager_Factory.create());
		this.imagePrefetcherProvider = DoubleCheck.provider((Provider<ImagePrefetcher>) ImagePrefetcher_Factory.create());
		this.concurrencyUtilProvider = DoubleCheck.provider((Provider<ConcurrencyUtil>) ConcurrencyUtil_Factory.create());
		// Not wrapped, so each get() returns the module's answer at that time; used only by the
		// React bridge factory.
		this.provideApplicationProvider = LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory.create(builder.lanravoApplicationModule);
		this.provideGsonProvider = DoubleCheck.provider((Provider<Gson>) LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory.create(builder.lanravoApplicationModule));
	}

	/**
	 * Each builder method returns a fresh builder, but every component it builds reads the root's
	 * memoized providers, so singletons injected through any of them are the same instances.
	 */
	@Override
	public LanravoControlCenter.Component.Builder controlCenterBuilder() {
		return new LanravoControlCenterComponentBuilder();
	}

	@Override
	public WelcomeActivity.Component.Builder welcomeActivityBuilder() {
		return new WelcomeActivityComponentBuilder();
	}

	@Override
	public HomeActivity.Component.Builder homeActivityBuilder() {
		return new HomeActivityComponentBuilder();
	}

	@Override
	public DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder() {
		return new DeepLinkDispatcherActivityComponentBuilder();
	}

	@Override
	public LoadingActivity.Component.Builder loadingActivityBuilder() {
		return new LoadingActivityComponentBuilder();
	}

	@Override
	public ApiClient.Component.Builder apiClientBuilder() {
		return new ApiClientComponentBuilder();
	}

	@Override
	public LanravoModule.Component.Builder lanravoModuleBuilder() {
		return new LanravoModuleComponentBuilder();
	}

	@Override
	public ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder() {
		return new ReactVersusManagerModuleComponentBuilder();
	}

	@Override
	public LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder() {
		return new LanravoReactNativeControllerComponentBuilder();
	}

	@Override
	public LanravoAssetManager.Component.Builder assetManagerBuilder() {
		return new LanravoAssetManagerComponentBuilder();
	}

	@Override
	public LanravoAssetManager.ThemeManager.Component.Builder themeBuilder() {
		return new ThemeManagerComponentBuilder();
	}

	@Override
	public PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder() {
		return new DefaultManagerComponentBuilder();
	}

	@Override
	public PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder() {
		return new LanravoManagerComponentBuilder();
	}

	@Override
	public PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder() {
		return new UserManagerComponentBuilder();
	}

	/**
	 * Fills the application delegate's fields; call it after build and before anything reads those
	 * fields.
	 */
	@Override
	public void inject(LanravoApplicationDelegate app) {
		injectLanravoApplicationDelegate(app);
	}

	/**
	 * Each get() here creates its object on first use, so this call creates any of the fifteen
	 * injected dependencies not created yet, in the listed order, plus whatever they depend on
	 * transitively (report scoring pulls in the user API and device utils). Later injections reuse
	 * those same instances.
	 */
	private LanravoApplicationDelegate injectLanravoApplicationDelegate(LanravoApplicationDelegate instance) {
		LanravoApplicationDelegate_MembersInjector.injectMLanravoReactNativeController(instance,
                provideReactControllerProvider.get());
		LanravoApplicationDelegate_MembersInjector.injectMLanravoAssetManager(instance,
                provideAssetManagerProvider.get());
		LanravoApplicationDelegate_MembersInjector.injectMDefaultPreferencesManager(instance,
                provideDefaultPreferencesManagerProvider.get());
		LanravoApplicationDelegate_MembersInjector.injectMLanravoPreferencesManager(instance,
                provideLanravoPreferencesManagerProvider.get());
		LanravoApplicationDelegate_MembersInjector.injectMUserPreferencesManager(instance,
                provideUserPreferencesManagerProvider.get());
		LanravoApplicationDelegate_MembersInjector.injectMPermissionUtils(instance,
		        permissionUtilsProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMImageUtils(instance,
		        imageUtilsProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMReportScoreManager(instance,
		        reportScoreManagerProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMCognitoTrackManager(instance,
		        provideCognitoManagerProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMApiClient(instance,
		        provideApiClientProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMOkHttpClient(instance,
		        provideOkHttpClientProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMSKZCrashlyticsUtils(instance,
                sKZCrashlyticsUtilsProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMDeviceUtils(instance,
        deviceUtilsProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMDeepLinkUtil(instance,
        deepLinkUtilProvider.get());
        LanravoApplicationDelegate_MembersInjector.injectMLocationUtils(instance,
        locationUtilsProvider.get());
		return instance;
	}

	/**
	 * Static because it runs before any component exists; it only collects the two required inputs
	 * and hands itself to the constructor.
	 */
	private static final class Builder implements LanravoApplicationDelegate.AppComponent.Builder {
		private LanravoApplicationDelegate application;

		private LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule;

		/**
		 * Throws IllegalStateException naming the missing type. The module is checked first, so if
		 * both inputs are missing the message names the module.
		 */
		@Override
		public LanravoApplicationDelegate.AppComponent build() {
			if (lanravoApplicationModule == null) {
				throw new IllegalStateException(
						LanravoApplicationDelegate.LanravoApplicationModule.class.getCanonicalName()
								+ " must be set");
			}
			if (application == null) {
				throw new IllegalStateException(LanravoApplicationDelegate.class.getCanonicalName()
						+ " must be set");
			}
			return new DaggerLanravoApplicationDelegate_AppComponent(this);
		}

		@Override
		public Builder application(LanravoApplicationDelegate application) {
			// checkNotNull throws NullPointerException immediately on a null argument, so a null
			// never reaches build's missing-input check.
			this.application = Preconditions.checkNotNull(application);
			return this;
		}

		@Override
		public Builder lanravoApplicationModule(
				LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule) {
			this.lanravoApplicationModule = Preconditions.checkNotNull(lanravoApplicationModule);
			return this;
		}
	}

	/**
	 * Inner, non-static, so the component it builds can read the root's provider fields directly;
	 * build requires only the activity.
	 */
	private final class WelcomeActivityComponentBuilder
			implements WelcomeActivity.Component.Builder {
		private WelcomeActivity welcomeActivity;

		@Override
		public WelcomeActivity.Component build() {
			// Fails with IllegalStateException if welcomeActivity was never called.
			if (welcomeActivity == null) {
				throw new IllegalStateException(WelcomeActivity.class.getCanonicalName()
						+ " must be set");
			}
			return new WelcomeActivityComponentImpl(this);
		}

		@Override
		public WelcomeActivityComponentBuilder welcomeActivity(WelcomeActivity activity) {
			this.welcomeActivity = Preconditions.checkNotNull(activity);
			return this;
		}

		@Override
		public WelcomeActivityComponentBuilder activityModule(
				WelcomeActivity.ActivityModule module) {
			return this;
		}
	}

	/**
	 * Holds no providers of its own; everything it injects comes from the enclosing root
	 * component.
	 */
	private final class WelcomeActivityComponentImpl implements WelcomeActivity.Component {
		private WelcomeActivityComponentImpl(WelcomeActivityComponentBuilder builder) {
		}

		@Override
		public void inject(WelcomeActivity activity) {
			injectWelcomeActivity(activity);
		}

		/**
		 * Sets the three fields shared by internal activities (permissions, control center,
		 * Lanravo preferences), then the welcome activity's crash-reporting utility; every welcome
		 * activity receives the same instances.
		 */
		private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
			LanravoInternalActivity_MembersInjector.injectMPermissions(instance,
                    permissionUtilsProvider.get());
            LanravoInternalActivity_MembersInjector.injectMControlCenter(instance,
                    provideControlCenterProvider.get());
            LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance,
                    provideLanravoPreferencesManagerProvider.get());
            WelcomeActivity_MembersInjector.injectMSKZCrashlyticsUtils(instance,
                    sKZCrashlyticsUtilsProvider.get());
			return instance;
		}
	}

	/**
	 * build requires only the control center passed to controlCenter.
	 */
	private final class LanravoControlCenterComponentBuilder
			implements LanravoControlCenter.Component.Builder {
		private LanravoControlCenter controlCenter;

		@Override
		public LanravoControlCenter.Component build() {
			if (controlCenter == null) {
				throw new IllegalStateException(LanravoControlCenter.class.getCanonicalName()
						+ " must be set");
			}
			return new LanravoControlCenterComponentImpl(this);
		}

		@Override
		public LanravoControlCenterComponentBuilder controlCenter(LanravoControlCenter center) {
			this.controlCenter = Preconditions.checkNotNull(center);
			return this;
		}

		@Override
		public LanravoControlCenterComponentBuilder controlModule(
				LanravoControlCenter.ControlModule module) {
			return this;
		}
	}

	/**
	 * No providers of its own; all values come from the root component.
	 */
	private final class LanravoControlCenterComponentImpl implements LanravoControlCenter.Component {
		private LanravoControlCenterComponentImpl(LanravoControlCenterComponentBuilder builder) {
		}

		@Override
		public void inject(LanravoControlCenter center) {
			injectLanravoControlCenter(center);
		}

		/**
		 * mActivity receives the unscoped provider itself rather than a value, so the control
		 * center can call get() whenever it needs an activity and get the module's current answer.
		 * Every other field receives a memoized instance.
		 */
		private LanravoControlCenter injectLanravoControlCenter(LanravoControlCenter instance) {
            LanravoControlCenter_MembersInjector.injectMActivity(instance,
                    provideCurrentActivityProvider);
            LanravoControlCenter_MembersInjector.injectMIntegration(instance,
                    integrationVerificationProvider.get());
            LanravoControlCenter_MembersInjector.injectMReactController(instance,
                    provideReactControllerProvider.get());
            LanravoControlCenter_MembersInjector.injectMLanravoPreferences(instance,
                    provideLanravoPreferencesManagerProvider.get());
            LanravoControlCenter_MembersInjector.injectMDeviceUtils(instance,
                    deviceUtilsProvider.get());
            LanravoControlCenter_MembersInjector.injectMReportScoreManager(instance,
                    reportScoreManagerProvider.get());
            LanravoControlCenter_MembersInjector.injectMLanravoApi(instance,
                    provideLanravoApiProvider.get());
            LanravoControlCenter_MembersInjector.injectMDeepLinkUtil(instance,
                    deepLinkUtilProvider.get());
        return instance;
		}
	}

	/**
	 * Like the other activity components, it keeps nothing per instance; building a new one per
	 * home activity costs only the object.
	 */
	private final class HomeActivityComponentImpl implements HomeActivity.Component {
		private HomeActivityComponentImpl(HomeActivityComponentBuilder builder) {
		}

		@Override
		public void inject(HomeActivity activity) {
			injectHomeActivity(activity);
		}

		/**
		 * The Lanravo preferences manager is set twice, once through the internal-activity
		 * injector and once as the home activity's own field; both calls receive the same memoized
		 * instance.
		 */
		private HomeActivity injectHomeActivity(HomeActivity instance) {
			LanravoInternalActivity_MembersInjector.injectMPermissions(instance,
                    permissionUtilsProvider.get());
            LanravoInternalActivity_MembersInjector.injectMControlCenter(instance,
                    provideControlCenterProvider.get());
            LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance,
                    provideLanravoPreferencesManagerProvider.get());
            // The cast turns the raw provider's value into the controller interface; it succeeds
            // only if the factory's object implements HomeActivity.Controller.
            HomeActivity_MembersInjector.injectMController(instance, (HomeActivity.Controller) homeActivityControllerImplProvider.get());
            HomeActivity_MembersInjector.injectMUserApi(instance, provideUserApiProvider.get());
            HomeActivity_MembersInjector.injectMLanravoApi(instance, provideLanravoApiProvider.get());
            HomeActivity_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
            HomeActivity_MembersInjector.injectMCognitoLifecycleOwner(instance, provideCognitoLifecycleProvider.get());
            HomeActivity_MembersInjector.injectMSKZCrashlyticsUtils(instance, sKZCrashlyticsUtilsProvider.get());
            HomeActivity_MembersInjector.injectMLanravoActionManager(instance, lanravoActionManagerProvider.get());
            HomeActivity_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
            HomeActivity_MembersInjector.injectMReactController(instance, provideReactControllerProvider.get());
			return instance;
		}
	}

	/**
	 * build requires only the activity set through homeActivity.
	 */
	private final class HomeActivityComponentBuilder implements HomeActivity.Component.Builder {
		private HomeActivity homeActivity;

		@Override
		public HomeActivity.Component build() {
			if (homeActivity == null) {
				throw new IllegalStateException(HomeActivity.class.getCanonicalName()
						+ " must be set");
			}
			return new HomeActivityComponentImpl(this);
		}

		@Override
		public HomeActivityComponentBuilder homeActivity(HomeActivity activity) {
			this.homeActivity = Preconditions.checkNotNull(activity);
			return this;
		}

		@Override
		public HomeActivityComponentBuilder activityModule(
				HomeActivity.ActivityModule module) {
			return this;
		}
	}

	/**
	 * build requires only the activity set through deepLinkActivity.
	 */
	private final class DeepLinkDispatcherActivityComponentBuilder
			implements DeepLinkDispatcherActivity.Component.Builder {
		private DeepLinkDispatcherActivity deepLinkActivity;

		@Override
		public DeepLinkDispatcherActivity.Component build() {
			if (deepLinkActivity == null) {
				throw new IllegalStateException(DeepLinkDispatcherActivity.class.getCanonicalName()
						+ " must be set");
			}
			return new DeepLinkDispatcherActivityComponentImpl(this);
		}

		@Override
		public DeepLinkDispatcherActivityComponentBuilder deepLinkActivity(DeepLinkDispatcherActivity activity) {
			this.deepLinkActivity = Preconditions.checkNotNull(activity);
			return this;
		}

		@Override
		public DeepLinkDispatcherActivityComponentBuilder activityModule(
				DeepLinkDispatcherActivity.ActivityModule module) {
			return this;
		}
	}

	private final class DeepLinkDispatcherActivityComponentImpl
			implements DeepLinkDispatcherActivity.Component {
		private DeepLinkDispatcherActivityComponentImpl(DeepLinkDispatcherActivityComponentBuilder builder) {
		}

		@Override
		public void inject(DeepLinkDispatcherActivity activity) {
			injectDeepLinkDispatcherActivity(activity);
		}

		/**
		 * Sets the three internal-activity fields, then the shared DeepLinkUtil, whose
		 * home-activity provider is resolved through the module when it asks.
		 */
		private DeepLinkDispatcherActivity injectDeepLinkDispatcherActivity(DeepLinkDispatcherActivity instance) {
			LanravoInternalActivity_MembersInjector.injectMPermissions(instance,
                    permissionUtilsProvider.get());
            LanravoInternalActivity_MembersInjector.injectMControlCenter(instance,
                    provideControlCenterProvider.get());
            LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance,
                    provideLanravoPreferencesManagerProvider.get());
            DeepLinkDispatcherActivity_MembersInjector.injectMDeepLinkUtil(instance,
                    deepLinkUtilProvider.get());
			return instance;
		}
	}

	/**
	 * build requires only the activity set through loadingActivity.
	 */
	private final class LoadingActivityComponentBuilder
			implements LoadingActivity.Component.Builder {
		private LoadingActivity loadingActivity;

		@Override
		public LoadingActivity.Component build() {
			if (loadingActivity == null) {
				throw new IllegalStateException(LoadingActivity.class.getCanonicalName()
						+ " must be set");
			}
			return new LoadingActivityComponentImpl(this);
		}

		@Override
		public LoadingActivityComponentBuilder loadingActivity(LoadingActivity activity) {
			this.loadingActivity = Preconditions.checkNotNull(activity);
			return this;
		}

		@Override
		public LoadingActivityComponentBuilder activityModule(LoadingActivity.ActivityModule module) {
			return this;
		}
	}

	private final class LoadingActivityComponentImpl implements LoadingActivity.Component {
		private LoadingActivityComponentImpl(LoadingActivityComponentBuilder builder) {
		}

		@Override
		public void inject(LoadingActivity activity) {
			injectLoadingActivity(activity);
		}

		/**
		 * After the common internal-activity fields, the loading activity receives the React
		 * controller, image prefetcher, Lanravo API and API client; the API fields share one
		 * underlying client.
		 */
		private LoadingActivity injectLoadingActivity(LoadingActivity instance) {
			LanravoInternalActivity_MembersInjector.injectMPermissions(instance,
                    permissionUtilsProvider.get());
            LanravoInternalActivity_MembersInjector.injectMControlCenter(instance,
                    provideControlCenterProvider.get());
            LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance,
                    provideLanravoPreferencesManagerProvider.get());
            LoadingActivity_MembersInjector.injectMLanravoReactNativeController(instance, provideReactControllerProvider.get());
            LoadingActivity_MembersInjector.injectMImagePrefetcher(instance, imagePrefetcherProvider.get());
            LoadingActivity_MembersInjector.injectMLanravoApi(instance, provideLanravoApiProvider.get());
            LoadingActivity_MembersInjector.injectMApiClient(instance, provideApiClientProvider.get());
			return instance;
		}
	}

	/**
	 * Both the client and its ClientModule must be set; the client is checked first, so its name
	 * appears if both are missing.
	 */
	private final class ApiClientComponentBuilder implements ApiClient.Component.Builder {
		private ApiClient apiClient;

		private ApiClient.ClientModule clientModule;

		@Override
		public ApiClient.Component build() {
			if (apiClient == null) {
				throw new IllegalStateException(ApiClient.class.getCanonicalName() + " must be set");
			}
			if (clientModule == null) {
				throw new IllegalStateException(ApiClient.ClientModule.class.getCanonicalName() + " must be set");
			}
			return new ApiClientComponentImpl(this);
		}

		@Override
		public ApiClientComponentBuilder apiClient(ApiClient client) {
			this.apiClient = Preconditions.checkNotNull(client);
			return this;
		}

		@Override
		public ApiClientComponentBuilder clientModule(ApiClient.ClientModule module) {
			this.clientModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * Unlike the activity components, it keeps a provider of its own: each ApiClient.Component
	 * built gets a separate memoized ApiTransactions, while repeated inject calls on one component
	 * share it.
	 */
	private final class ApiClientComponentImpl implements ApiClient.Component {
		private Provider<ApiTransactions> apiTransactionsProvider;

		private ApiClientComponentImpl(ApiClientComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final ApiClientComponentBuilder builder) {
            // ApiTransactions is built from the same four root providers whose values are injected
            // into the client's common fields.
            this.apiTransactionsProvider = DoubleCheck.provider(
                    (Provider<ApiTransactions>) ApiTransactions_Factory.create(provideContextProvider,
                            deviceUtilsProvider, locationUtilsProvider, lanravoActionManagerProvider));
		}

		@Override
		public void inject(ApiClientImpl apiClient) {
			injectApiClientImpl(apiClient);
		}

		/**
		 * The four ApiCommon injector calls set the common context, device, location and
		 * action-manager fields; the last call sets the ApiClientImpl-specific transactions.
		 */
		private ApiClientImpl injectApiClientImpl(ApiClientImpl instance) {
			ApiCommon_MembersInjector.injectMContext(instance, provideContextProvider.get());
            ApiCommon_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
            ApiCommon_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
            ApiCommon_MembersInjector.injectMActionManager(instance, lanravoActionManagerProvider.get());
            ApiClientImpl_MembersInjector.injectMApiTransactions(instance, apiTransactionsProvider.get());
			return instance;
		}
	}

	/**
	 * build checks the provider module before the target module; both are required.
	 */
	private final class LanravoModuleComponentBuilder implements LanravoModule.Component.Builder {
		private LanravoModule.ProviderModule providerModule;

		private LanravoModule lanravoModule;

		@Override
		public LanravoModule.Component build() {
			if (providerModule == null) {
				throw new IllegalStateException(LanravoModule.ProviderModule.class.getCanonicalName() + " must be set");
			}
			if (lanravoModule == null) {
				throw new IllegalStateException(LanravoModule.class.getCanonicalName() + " must be set");
			}
			return new LanravoModuleComponentImpl(this);
		}

		@Override
		public LanravoModuleComponentBuilder lanravoModule(LanravoModule module) {
			this.lanravoModule = Preconditions.checkNotNull(module);
			return this;
		}

		@Override
		public LanravoModuleComponentBuilder providerModule(LanravoModule.ProviderModule module) {
			this.providerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * Its two connectivity providers are memoized per component instance, so each built
	 * LanravoModule.Component holds its own pair while every other value comes from the root.
	 */
	private final class LanravoModuleComponentImpl implements LanravoModule.Component {
		private Provider<ConnectivityManager> provideConnectivityManagerProvider;

		private Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

		private LanravoModuleComponentImpl(LanravoModuleComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final LanravoModuleComponentBuilder builder) {
            // Built from the builder's ProviderModule and the root context.
            this.provideConnectivityManagerProvider = DoubleCheck.provider(
                    (Provider<ConnectivityManager>) LanravoModule_ProviderModule_ProvideConnectivityManagerFactory
                            .create(builder.providerModule, provideContextProvider));
			// Must follow the connectivity provider it takes; it also reads the root's Lanravo
			// preferences.
			this.networkConnectivityManagerProvider = DoubleCheck.provider(
                    (Provider<NetworkConnectivityManager>) NetworkConnectivityManager_Factory.create(
                            provideConnectivityManagerProvider, provideLanravoPreferencesManagerProvider));
		}

		@Override
		public void inject(LanravoModule lanravoModule) {
			injectLanravoModule(lanravoModule);
		}

		/**
		 * Ten fields, nine from root singletons and one, the network connectivity manager, from
		 * this component's own provider.
		 */
		private LanravoModule injectLanravoModule(LanravoModule instance) {
			LanravoModule_MembersInjector.injectMUserApi(instance, provideUserApiProvider.get());
            LanravoModule_MembersInjector.injectMReactController(instance, provideReactControllerProvider.get());
            LanravoModule_MembersInjector.injectMSKZCrashlyticsUtils(instance, sKZCrashlyticsUtilsProvider.get());
            LanravoModule_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
            LanravoModule_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
            LanravoModule_MembersInjector.injectMReportScoreManager(instance, reportScoreManagerProvider.get());
            LanravoModule_MembersInjector.injectMNetworkConnectivityManager(instance, networkConnectivityManagerProvider.get());
            LanravoModule_MembersInjector.injectMConcurrencyUtil(instance, concurrencyUtilProvider.get());
            LanravoModule_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
            LanravoModule_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
			return instance;
		}
	}

	/**
	 * build requires only the module set through ReactVersusModule.
	 */
	private final class ReactVersusManagerModuleComponentBuilder implements ReactVersusManagerModule.Component.Builder {
		private ReactVersusManagerModule ReactVersusModule;

		@Override
		public ReactVersusManagerModule.Component build() {
			if (ReactVersusModule == null) {
				throw new IllegalStateException(ReactVersusManagerModule.class.getCanonicalName() + " must be set");
			}
			return new ReactVersusManagerModuleComponentImpl(this);
		}

		@Override
		public ReactVersusManagerModuleComponentBuilder ReactVersusModule(ReactVersusManagerModule module) {
			this.ReactVersusModule = Preconditions.checkNotNull(module);
			return this;
		}

		@Override
		public ReactVersusManagerModuleComponentBuilder providerModule(ReactVersusManagerModule.ProviderModule module) {
			return this;
		}
	}

	private final class ReactVersusManagerModuleComponentImpl implements ReactVersusManagerModule.Component {
		private ReactVersusManagerModuleComponentImpl(ReactVersusManagerModuleComponentBuilder builder) {
		}

		@Override
		public void inject(ReactVersusManagerModule module) {
			injectReactVersusManagerModule(module);
		}

		/**
		 * All five values come from root providers, so this module shares its location, permission
		 * and report-score objects with the rest of the app.
		 */
		private ReactVersusManagerModule injectReactVersusManagerModule(ReactVersusManagerModule instance) {
			ReactVersusManagerModule_MembersInjector.injectMContext(instance, provideContextProvider.get());
		    ReactVersusManagerModule_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
		    ReactVersusManagerModule_MembersInjector.injectMPermissionUtils(instance, permissionUtilsProvider.get());
		    ReactVersusManagerModule_MembersInjector.injectMReportScoreManager(instance, reportScoreManagerProvider.get());
		    ReactVersusManagerModule_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
			return instance;
		}
	}

	private final class LanravoReactNativeControllerComponentBuilder
			implements LanravoReactNativeController.Component.Builder {
		private LanravoReactNativeController.ControllerModule controllerModule;

		private LanravoReactNativeController lanravoReactNativeController;

		private LanravoReactNativeController.ControllerModule providedControllerModule;

		/**
		 * build requires both lanravoReactNativeController and controllerModule to have been
		 * called, else IllegalStateException.
		 */
		@Override
		public LanravoReactNativeController.Component build() {
			if (controllerModule == null) {
				// The component's React-context factory reads this field; the controllerModule
				// setter writes providedControllerModule, so this field is filled only here, with
				// a new ControllerModule.
				this.controllerModule = new LanravoReactNativeController.ControllerModule();
			}
			if (lanravoReactNativeController == null) {
				throw new IllegalStateException(LanravoReactNativeController.class.getCanonicalName()
						+ " must be set");
			}
			// Checks that a module was passed through controllerModule; the error names
			// ControllerModule.
			if (providedControllerModule == null) {
				throw new IllegalStateException(
				LanravoReactNativeController.ControllerModule.class.getCanonicalName()
								+ " must be set");
			}
			return new LanravoReactNativeControllerComponentImpl(this);
		}

		@Override
		public LanravoReactNativeControllerComponentBuilder lanravoReactNativeController(
				LanravoReactNativeController controller) {
			this.lanravoReactNativeController = Preconditions.checkNotNull(controller);
			return this;
		}

		@Override
		public LanravoReactNativeControllerComponentBuilder controllerModule(
				LanravoReactNativeController.ControllerModule module) {
			this.providedControllerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * Keeps five providers of its own, so each built controller component has its own bridge,
	 * package loader, OTA package and emitter, while preferences and context come from the root.
	 */
	private final class LanravoReactNativeControllerComponentImpl
			implements LanravoReactNativeController.Component {
		private Provider packageLoaderProvider;

		private Provider<LanravoReactBridge> lanravoReactBridgeProvider;

		private Provider lanravoOTAPackageProvider;

		private LanravoReactNativeController_ControllerModule_ProvideReactContextFactory provideReactContextProvider;

		private Provider<LanravoReactNativeControllerImpl.ReactEmitterImpl> reactEmitterImplProvider;

		private LanravoReactNativeControllerComponentImpl(LanravoReactNativeControllerComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final LanravoReactNativeControllerComponentBuilder builder) {
			// Kept raw, as is lanravoOTAPackageProvider; both are memoized per component instance.
			this.packageLoaderProvider = DoubleCheck.provider(
                    (Provider) LanravoReactBridge_PackageLoader_Factory.create(provideContextProvider, provideLanravoPreferencesManagerProvider, provideCurrentActivityProvider));
			// Takes the package loader just assigned plus seven root providers, so it must follow
			// packageLoaderProvider.
			this.lanravoReactBridgeProvider = DoubleCheck.provider(
                    (Provider<LanravoReactBridge>) LanravoReactBridge_Factory.create(provideApplicationProvider, provideControlCenterProvider, provideCurrentActivityProvider, provideDefaultPreferencesManagerProvider, provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider,
                            this.packageLoaderProvider, provideGsonProvider));
			this.lanravoOTAPackageProvider = DoubleCheck.provider(
                    (Provider) LanravoOTAPackage_Factory.create(provideLanravoPreferencesManagerProvider, provideCurrentActivityProvider, provideContextProvider, provideAssetManagerProvider, provideCognitoManagerProvider));
			// Unscoped: each get() calls the module with the bridge provider; it must follow the
			// bridge assignment.
			this.provideReactContextProvider = LanravoReactNativeController_ControllerModule_ProvideReactContextFactory.create(builder.controllerModule, lanravoReactBridgeProvider);
			// Memoizing the emitter means the React context is requested once, when the emitter is
			// first created, and not on every later get().
			this.reactEmitterImplProvider = DoubleCheck.provider(
                    (Provider<LanravoReactNativeControllerImpl.ReactEmitterImpl>) LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory.create(this.provideReactContextProvider));
		}

		@Override
		public void inject(LanravoReactNativeControllerImpl controller) {
			injectLanravoReactNativeControllerImpl(controller);
		}

		/**
		 * The bridge and the emitter read the same memoized bridge, so the controller's bridge and
		 * the emitter's context source agree.
		 */
		private LanravoReactNativeControllerImpl injectLanravoReactNativeControllerImpl(LanravoReactNativeControllerImpl instance) {
			LanravoReactNativeControllerImpl_MembersInjector.injectMReactBridge(instance, lanravoReactBridgeProvider.get());
		    LanravoReactNativeControllerImpl_MembersInjector.injectMPackage(instance, lanravoOTAPackageProvider.get());
		    LanravoReactNativeControllerImpl_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
		    LanravoReactNativeControllerImpl_MembersInjector.injectMReactEmitter(instance, reactEmitterImplProvider.get());
			return instance;
		}
	}

	/**
	 * Requires both the manager and its ManagerModule; the manager is checked first.
	 */
	private final class LanravoAssetManagerComponentBuilder implements LanravoAssetManager.Component.Builder {
		private LanravoAssetManager.ManagerModule managerModule;

		private LanravoAssetManager lanravoAssetManager;

		@Override
		public LanravoAssetManager.Component build() {
			if (lanravoAssetManager == null) {
				throw new IllegalStateException(LanravoAssetManager.class.getCanonicalName() + " must be set");
			}
			if (managerModule == null) {
				throw new IllegalStateException(LanravoAssetManager.ManagerModule.class.getCanonicalName() + " must be set");
			}
			return new LanravoAssetManagerComponentImpl(this);
		}

		@Override
		public LanravoAssetManagerComponentBuilder lanravoAssetManager(LanravoAssetManager manager) {
			this.lanravoAssetManager = Preconditions.checkNotNull(manager);
			return this;
		}

		@Override
		public LanravoAssetManagerComponentBuilder managerModule(LanravoAssetManager.ManagerModule module) {
			this.managerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * No providers of its own; the context comes from the root.
	 */
	private final class LanravoAssetManagerComponentImpl implements LanravoAssetManager.Component {
		private LanravoAssetManagerComponentImpl(LanravoAssetManagerComponentBuilder builder) {
		}

		@Override
		public void inject(LanravoAssetManagerImpl manager) {
			injectLanravoAssetManagerImpl(manager);
		}

		/**
		 * XmlParseHelper is created directly, not through a provider, so each inject call gives
		 * the manager a new helper.
		 */
		private LanravoAssetManagerImpl injectLanravoAssetManagerImpl(LanravoAssetManagerImpl instance) {
			LanravoAssetManagerImpl_MembersInjector.injectMContext(instance, provideContextProvider.get());
		    LanravoAssetManagerImpl_MembersInjector.injectMXmlParseHelper(instance, XmlParseHelper_Factory.newXmlParseHelper());
			return instance;
		}
	}

	/**
	 * Requires both the theme manager and its ManagerModule; the manager is checked first.
	 */
	private final class ThemeManagerComponentBuilder implements LanravoAssetManager.ThemeManager.Component.Builder {
		private LanravoAssetManager.ThemeManager themeManager;

		private LanravoAssetManager.ThemeManager.ManagerModule managerModule;

		@Override
		public LanravoAssetManager.ThemeManager.Component build() {
			if (themeManager == null) {
				throw new IllegalStateException(LanravoAssetManager.ThemeManager.class.getCanonicalName() + " must be set");
			}
			if (managerModule == null) {
				throw new IllegalStateException(LanravoAssetManager.ThemeManager.ManagerModule.class.getCanonicalName() + " must be set");
			}
			return new ThemeManagerComponentImpl(this);
		}

		@Override
		public ThemeManagerComponentBuilder themeManager(LanravoAssetManager.ThemeManager manager) {
			this.themeManager = Preconditions.checkNotNull(manager);
			return this;
		}

		@Override
		public ThemeManagerComponentBuilder managerModule(LanravoAssetManager.ThemeManager.ManagerModule module) {
			this.managerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	private final class ThemeManagerComponentImpl implements LanravoAssetManager.ThemeManager.Component {
		private ThemeManagerComponentImpl(ThemeManagerComponentBuilder builder) {
		}

		@Override
		public void inject(LanravoAssetManagerImpl.ThemeManagerImpl manager) {
		}
	}

	/**
	 * build requires calls to both defaultManager and managerModule; the module the component's
	 * factory reads is the one in managerModule, created here when it is null.
	 */
	private final class DefaultManagerComponentBuilder implements PreferencesManager.DefaultManager.Component.Builder {
		private PreferencesManager.DefaultManager.ManagerModule managerModule;

		private PreferencesManager.DefaultManager defaultManager;

		private PreferencesManager.DefaultManager.ManagerModule providedManagerModule;

		@Override
		public PreferencesManager.DefaultManager.Component build() {
			// The setter writes providedManagerModule, so this field is filled only here, with a
			// new ManagerModule.
			if (managerModule == null) {
				this.managerModule = new PreferencesManager.DefaultManager.ManagerModule();
			}
			if (defaultManager == null) {
				throw new IllegalStateException(PreferencesManager.DefaultManager.class.getCanonicalName() + " must be set");
			}
			if (providedManagerModule == null) {
				throw new IllegalStateException(PreferencesManager.DefaultManager.ManagerModule.class.getCanonicalName() + " must be set");
			}
			return new DefaultManagerComponentImpl(this);
		}

		@Override
		public DefaultManagerComponentBuilder defaultManager(PreferencesManager.DefaultManager manager) {
			this.defaultManager = Preconditions.checkNotNull(manager);
			return this;
		}

		@Override
		public DefaultManagerComponentBuilder managerModule(PreferencesManager.DefaultManager.ManagerModule module) {
			this.providedManagerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * The SharedPreferences provider is memoized per component instance, so each built
	 * DefaultManager.Component yields its own cached value.
	 */
	private final class DefaultManagerComponentImpl implements PreferencesManager.DefaultManager.Component {
		private Provider<SharedPreferences> provideDefaultPreferencesProvider;

		private DefaultManagerComponentImpl(DefaultManagerComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final DefaultManagerComponentBuilder builder) {
			// The explicit outer this reaches the root's context provider from this inner class.
			this.provideDefaultPreferencesProvider = DoubleCheck.provider(
					(Provider<SharedPreferences>) PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory.create(builder.managerModule,
							DaggerLanravoApplicationDelegate_AppComponent.this.provideContextProvider));
		}

		@Override
		public void inject(PreferencesManagerImpl.DefaultManagerImpl manager) {
			injectDefaultManagerImpl(manager);
		}

		/**
		 * Sets the single preferences field on the default manager implementation.
		 */
		private PreferencesManagerImpl.DefaultManagerImpl injectDefaultManagerImpl(PreferencesManagerImpl.DefaultManagerImpl instance) {
			PreferencesManagerImpl_DefaultManagerImpl_MembersInjector.injectMDefaultPreferences(instance,
					provideDefaultPreferencesProvider.get());
			return instance;
		}
	}

	/**
	 * Same rules as the default-manager builder: both setters must be called, and build creates
	 * the module its component reads.
	 */
	private final class LanravoManagerComponentBuilder implements PreferencesManager.LanravoManager.Component.Builder {
		private PreferencesManager.LanravoManager.ManagerModule managerModule;

		private PreferencesManager.LanravoManager lanravoManager;

		private PreferencesManager.LanravoManager.ManagerModule providedManagerModule;

		@Override
		public PreferencesManager.LanravoManager.Component build() {
			// The setter writes providedManagerModule, so this field is filled only here.
			if (managerModule == null) {
				this.managerModule = new PreferencesManager.LanravoManager.ManagerModule();
			}
			if (lanravoManager == null) {
				throw new IllegalStateException(PreferencesManager.LanravoManager.class.getCanonicalName() + " must be set");
			}
			if (providedManagerModule == null) {
				throw new IllegalStateException(PreferencesManager.LanravoManager.ManagerModule.class.getCanonicalName() + " must be set");
			}
			return new LanravoManagerComponentImpl(this);
		}

		@Override
		public LanravoManagerComponentBuilder lanravoManager(PreferencesManager.LanravoManager manager) {
			this.lanravoManager = Preconditions.checkNotNull(manager);
			return this;
		}

		@Override
		public LanravoManagerComponentBuilder managerModule(PreferencesManager.LanravoManager.ManagerModule module) {
			this.providedManagerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * Its LanravoPreferences provider is memoized per component instance.
	 */
	private final class LanravoManagerComponentImpl implements PreferencesManager.LanravoManager.Component {
		private Provider<LanravoPreferences> provideLanravoPreferencesProvider;

		private LanravoManagerComponentImpl(LanravoManagerComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final LanravoManagerComponentBuilder builder) {
			this.provideLanravoPreferencesProvider = DoubleCheck.provider(
					(Provider<LanravoPreferences>) PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory
							.create(builder.managerModule,
									DaggerLanravoApplicationDelegate_AppComponent.this.provideContextProvider));
		}

		@Override
		public void inject(PreferencesManagerImpl.LanravoManagerImpl manager) {
			injectLanravoManagerImpl(manager);
		}

		/**
		 * Sets the LanravoPreferences field of the manager implementation.
		 */
		private PreferencesManagerImpl.LanravoManagerImpl injectLanravoManagerImpl(PreferencesManagerImpl.LanravoManagerImpl instance) {
			PreferencesManagerImpl_LanravoManagerImpl_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesProvider.get());
			return instance;
		}
	}

	/**
	 * Same rules as the other preference builders: both setters must be called, and build creates
	 * the module its component reads.
	 */
	private final class UserManagerComponentBuilder implements PreferencesManager.UserManager.Component.Builder {
		private PreferencesManager.UserManager.ManagerModule managerModule;

		private PreferencesManager.UserManager userManager;

		private PreferencesManager.UserManager.ManagerModule providedManagerModule;

		@Override
		public PreferencesManager.UserManager.Component build() {
			// The setter writes providedManagerModule, so this field is filled only here.
			if (managerModule == null) {
				this.managerModule = new PreferencesManager.UserManager.ManagerModule();
			}
			if (userManager == null) {
				throw new IllegalStateException(PreferencesManager.UserManager.class.getCanonicalName() + " must be set");
			}
			if (providedManagerModule == null) {
				throw new IllegalStateException(PreferencesManager.UserManager.ManagerModule.class.getCanonicalName() + " must be set");
			}
			return new UserManagerComponentImpl(this);
		}

		@Override
		public UserManagerComponentBuilder userManager(PreferencesManager.UserManager manager) {
			this.userManager = Preconditions.checkNotNull(manager);
			return this;
		}

		@Override
		public UserManagerComponentBuilder managerModule(PreferencesManager.UserManager.ManagerModule module) {
			this.providedManagerModule = Preconditions.checkNotNull(module);
			return this;
		}
	}

	/**
	 * Its LanravoUserPreferences provider is memoized per component instance.
	 */
	private final class UserManagerComponentImpl implements PreferencesManager.UserManager.Component {
		private Provider<LanravoUserPreferences> provideUserPreferencesProvider;

		private UserManagerComponentImpl(UserManagerComponentBuilder builder) {
			initialize(builder);
		}

		@SuppressWarnings("unchecked")
		private void initialize(final UserManagerComponentBuilder builder) {
			this.provideUserPreferencesProvider = DoubleCheck.provider(
					(Provider<LanravoUserPreferences>) PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory.create(builder.managerModule,
							DaggerLanravoApplicationDelegate_AppComponent.this.provideContextProvider));
		}

		@Override
		public void inject(PreferencesManagerImpl.UserManagerImpl manager) {
			injectUserManagerImpl(manager);
		}

		/**
		 * Sets the user-preferences field of the manager implementation.
		 */
		private PreferencesManagerImpl.UserManagerImpl injectUserManagerImpl(PreferencesManagerImpl.UserManagerImpl instance) {
			PreferencesManagerImpl_UserManagerImpl_MembersInjector.injectMUserPreferences(instance, provideUserPreferencesProvider.get());
			return instance;
		}
	}
}
