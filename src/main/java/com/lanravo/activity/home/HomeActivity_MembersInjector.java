/*
 * Dagger MembersInjector for HomeActivity: it holds one provider per injected dependency, and
 * injectMembers pulls a value from each and assigns it to the activity's fields. Three fields are
 * set through LanravoInternalActivity_MembersInjector, the base activity's injector; the rest go
 * through this class's static inject methods, which can also be called one at a time. A single
 * PreferencesManager.LanravoManager provider feeds two fields, the base preferences manager and
 * HomeActivity's own mLanravoPreferences, with a separate get call for each.
 */
package com.lanravo.activity.home;

import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  // Feeds two injection targets, as the combined name shows; each target gets its own get call, so
  // whether both receive the same instance depends on how the provider is scoped.
  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider;

  private final Provider<HomeActivity.Controller> mControllerProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<LanravoApi> mLanravoApiProvider;

  private final Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<LanravoActionManager> mLanravoActionManagerProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  // Only stores each provider without calling it; no dependency is obtained until injectMembers
  // runs.
  public HomeActivity_MembersInjector(Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider,
      Provider<HomeActivity.Controller> mControllerProvider,
      Provider<UserApi> mUserApiProvider, Provider<LanravoApi> mLanravoApiProvider,
      Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LanravoActionManager> mLanravoActionManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesAndMLanravoPreferencesManagerProvider = mLanravoPreferencesAndMLanravoPreferencesManagerProvider;
    this.mControllerProvider = mControllerProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mLanravoApiProvider = mLanravoApiProvider;
    this.mCognitoLifecycleOwnerProvider = mCognitoLifecycleOwnerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mLanravoActionManagerProvider = mLanravoActionManagerProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mReactControllerProvider = mReactControllerProvider;
  }

  // Static entry point equivalent to the constructor, taking the providers in the same order.
  public static MembersInjector<HomeActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider,
      Provider<HomeActivity.Controller> mControllerProvider,
      Provider<UserApi> mUserApiProvider, Provider<LanravoApi> mLanravoApiProvider,
      Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LanravoActionManager> mLanravoActionManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    return new HomeActivity_MembersInjector(mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesAndMLanravoPreferencesManagerProvider, mControllerProvider, mUserApiProvider, mLanravoApiProvider, mCognitoLifecycleOwnerProvider, mSKZCrashlyticsUtilsProvider, mLanravoActionManagerProvider, mDeepLinkUtilProvider, mReactControllerProvider);
  }

  // Fills the base-activity fields first, then HomeActivity's own; one run makes twelve get calls,
  // two of them on the shared preferences provider.
  @Override
  public void injectMembers(HomeActivity instance) {
    // These three assignments go through the base activity's injector rather than the static
    // setters below.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesAndMLanravoPreferencesManagerProvider.get());
    injectMController(instance, mControllerProvider.get());
    injectMUserApi(instance, mUserApiProvider.get());
    injectMLanravoApi(instance, mLanravoApiProvider.get());
    // Second get call on the same provider that supplied the base preferences manager above.
    injectMLanravoPreferences(instance, mLanravoPreferencesAndMLanravoPreferencesManagerProvider.get());
    injectMCognitoLifecycleOwner(instance, mCognitoLifecycleOwnerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
    injectMLanravoActionManager(instance, mLanravoActionManagerProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    // The same provider type also supplies the controller's React field; separate get calls mean
    // the two share an instance only if the provider's scope makes them.
    injectMReactController(instance, mReactControllerProvider.get());
  }

  // Each static setter writes one field directly and can be used on its own without running the
  // other injections.
  public static void injectMController(HomeActivity instance, HomeActivity.Controller mController) {
    instance.mController = mController;
  }

  public static void injectMUserApi(HomeActivity instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectMLanravoApi(HomeActivity instance, LanravoApi mLanravoApi) {
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMLanravoPreferences(HomeActivity instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMCognitoLifecycleOwner(HomeActivity instance,
      HomeActivity.CognitoLifecycleOwner mCognitoLifecycleOwner) {
    instance.mCognitoLifecycleOwner = mCognitoLifecycleOwner;
  }

  public static void injectMSKZCrashlyticsUtils(HomeActivity instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMLanravoActionManager(HomeActivity instance,
      LanravoActionManager mLanravoActionManager) {
    instance.mLanravoActionManager = mLanravoActionManager;
  }

  public static void injectMDeepLinkUtil(HomeActivity instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  public static void injectMReactController(HomeActivity instance,
      LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }
}
