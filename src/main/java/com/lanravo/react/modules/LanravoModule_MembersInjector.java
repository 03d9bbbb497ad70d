/*
 * Fills the ten dependency fields of an already constructed LanravoModule under Dagger's
 * MembersInjector contract. The injector holds one Provider per field. injectMembers asks each
 * provider for a value at call time and passes it to the matching static inject method, which
 * writes it straight into the instance's field. Each static method can also be called alone to set
 * one field. Because the fields are assigned directly from another class, they cannot be private
 * and must stay visible within this package.
 */
package com.lanravo.react.modules;

import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds only final provider references and no instance state, so one injector can fill many
 * LanravoModule instances. It keeps no reference to any instance it has filled.
 */
public final class LanravoModule_MembersInjector implements MembersInjector<LanravoModule> {
  /**
   * Each provider feeds exactly one field. It is not called until injectMembers runs, so values
   * are fetched per injection rather than captured when the injector is built.
   */
  private final Provider<UserApi> mUserApiProvider;

  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider;

  private final Provider<ConcurrencyUtil> mConcurrencyUtilProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public LanravoModule_MembersInjector(Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider, Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    // The constructor only stores the providers and calls none of them, so building the injector
    // triggers no dependency creation.
    this.mUserApiProvider = mUserApiProvider;
    this.mReactControllerProvider = mReactControllerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mNetworkConnectivityManagerProvider = mNetworkConnectivityManagerProvider;
    this.mConcurrencyUtilProvider = mConcurrencyUtilProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  /**
   * Forwards the same ten providers to the constructor in the same order. It returns the
   * MembersInjector interface type, so callers do not depend on the concrete class.
   */
  public static MembersInjector<LanravoModule> create(Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider, Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new LanravoModule_MembersInjector(mUserApiProvider, mReactControllerProvider, mSKZCrashlyticsUtilsProvider, mLocationUtilsProvider, mDeviceUtilsProvider, mReportScoreManagerProvider, mNetworkConnectivityManagerProvider, mConcurrencyUtilProvider, mDeepLinkUtilProvider, mLanravoPreferencesProvider);
  }

  /**
   * Fields are set in declaration order, with one provider.get() each. If a provider throws
   * partway, the fields before it are already set and the later ones keep whatever values they
   * held.
   */
  @Override
  public void injectMembers(LanravoModule instance) {
    injectMUserApi(instance, mUserApiProvider.get());
    injectMReactController(instance, mReactControllerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMNetworkConnectivityManager(instance, mNetworkConnectivityManagerProvider.get());
    injectMConcurrencyUtil(instance, mConcurrencyUtilProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  /**
   * This setter and the ones below it are plain field assignments with no null check, so passing
   * null overwrites the field with null.
   */
  public static void injectMUserApi(LanravoModule instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectMReactController(LanravoModule instance,
      LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }

  public static void injectMSKZCrashlyticsUtils(LanravoModule instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMLocationUtils(LanravoModule instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMDeviceUtils(LanravoModule instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMReportScoreManager(LanravoModule instance,
      ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMNetworkConnectivityManager(LanravoModule instance,
      NetworkConnectivityManager mNetworkConnectivityManager) {
    instance.mNetworkConnectivityManager = mNetworkConnectivityManager;
  }

  public static void injectMConcurrencyUtil(LanravoModule instance, ConcurrencyUtil mConcurrencyUtil) {
    instance.mConcurrencyUtil = mConcurrencyUtil;
  }

  public static void injectMDeepLinkUtil(LanravoModule instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  /**
   * The target field's type is the nested LanravoManager class of PreferencesManager, not
   * PreferencesManager itself.
   */
  public static void injectMLanravoPreferences(LanravoModule instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
