/*
 * Fills fifteen dependency fields of a LanravoApplicationDelegate that already exists, one
 * provider per field. The constructor or create stores the providers, and injectMembers then calls
 * get on each one in a fixed order and writes each result into the matching field through a static
 * helper. The helpers can also be called on their own to set or replace a single field, for
 * example in a test. No step checks for null: whatever a provider returns, null included, ends up
 * in the field. Each helper assigns the field directly, so the delegate's fields must be visible
 * within the com.lanravo package.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LanravoApplicationDelegate_MembersInjector implements MembersInjector<LanravoApplicationDelegate> {
  /**
   * The providers stay unresolved until injectMembers runs, so building the injector does not
   * create any dependency.
   */
  private final Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider;

  private final Provider<LanravoAssetManager> mLanravoAssetManagerProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<ImageUtils> mImageUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  private final Provider<ApiClient> mApiClientProvider;

  private final Provider<OkHttpClient> mOkHttpClientProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  /**
   * Parameter order must match create and the field assignments. Two parameters of the same type
   * in swapped positions would still compile but wire the wrong object.
   */
  public LanravoApplicationDelegate_MembersInjector(
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<LanravoAssetManager> mLanravoAssetManagerProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider, Provider<ImageUtils> mImageUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider,
      Provider<ApiClient> mApiClientProvider, Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LocationUtils> mLocationUtilsProvider) {
    this.mLanravoReactNativeControllerProvider = mLanravoReactNativeControllerProvider;
    this.mLanravoAssetManagerProvider = mLanravoAssetManagerProvider;
    this.mDefaultPreferencesManagerProvider = mDefaultPreferencesManagerProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mUserPreferencesManagerProvider = mUserPreferencesManagerProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mImageUtilsProvider = mImageUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
    this.mApiClientProvider = mApiClientProvider;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
  }

  /**
   * Returns the MembersInjector interface type, so callers depend only on injectMembers and not on
   * this class.
   */
  public static MembersInjector<LanravoApplicationDelegate> create(
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<LanravoAssetManager> mLanravoAssetManagerProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider, Provider<ImageUtils> mImageUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider,
      Provider<ApiClient> mApiClientProvider, Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LocationUtils> mLocationUtilsProvider) {
    return new LanravoApplicationDelegate_MembersInjector(mLanravoReactNativeControllerProvider, mLanravoAssetManagerProvider, mDefaultPreferencesManagerProvider, mLanravoPreferencesManagerProvider, mUserPreferencesManagerProvider, mPermissionUtilsProvider, mImageUtilsProvider, mReportScoreManagerProvider, mCognitoTrackManagerProvider, mApiClientProvider, mOkHttpClientProvider, mSKZCrashlyticsUtilsProvider, mDeviceUtilsProvider, mDeepLinkUtilProvider, mLocationUtilsProvider);
  }

  /**
   * Calling this a second time asks every provider again and overwrites all fifteen fields, so any
   * instance the delegate held before is replaced.
   */
  @Override
  public void injectMembers(LanravoApplicationDelegate instance) {
    // Fields are set one at a time in this order. If a provider throws partway through, for
    // example the ApiClient provider, the first nine fields are already set and the six after it
    // keep their earlier values.
    injectMLanravoReactNativeController(instance, mLanravoReactNativeControllerProvider.get());
    // The asset manager provider is resolved only after the React Native controller is assigned,
    // following the order of the statements.
    injectMLanravoAssetManager(instance, mLanravoAssetManagerProvider.get());
    injectMDefaultPreferencesManager(instance, mDefaultPreferencesManagerProvider.get());
    injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMUserPreferencesManager(instance, mUserPreferencesManagerProvider.get());
    injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
    injectMImageUtils(instance, mImageUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    // The CognitoTrackManager is requested through its own provider, so any preference managers or
    // DeviceUtils it uses internally are resolved separately from the fields set just above.
    injectMCognitoTrackManager(instance, mCognitoTrackManagerProvider.get());
    injectMApiClient(instance, mApiClientProvider.get());
    injectMOkHttpClient(instance, mOkHttpClientProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    // Location utilities come last, so the delegate is fully populated only after this line
    // returns.
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
  }

  /**
   * Each static helper is a plain field write with no check or side effect, and it may be called
   * by itself to swap in one dependency.
   */
  public static void injectMLanravoReactNativeController(
      LanravoApplicationDelegate instance, LanravoReactNativeController mLanravoReactNativeController) {
    // Direct assignment means the delegate's field cannot be private; making it private would stop
    // this line from compiling.
    instance.mLanravoReactNativeController = mLanravoReactNativeController;
  }

  public static void injectMLanravoAssetManager(LanravoApplicationDelegate instance,
      LanravoAssetManager mLanravoAssetManager) {
    instance.mLanravoAssetManager = mLanravoAssetManager;
  }

  public static void injectMDefaultPreferencesManager(LanravoApplicationDelegate instance,
      PreferencesManager.DefaultManager mDefaultPreferencesManager) {
    instance.mDefaultPreferencesManager = mDefaultPreferencesManager;
  }

  public static void injectMLanravoPreferencesManager(LanravoApplicationDelegate instance,
      PreferencesManager.LanravoManager mLanravoPreferencesManager) {
    instance.mLanravoPreferencesManager = mLanravoPreferencesManager;
  }

  public static void injectMUserPreferencesManager(LanravoApplicationDelegate instance,
      PreferencesManager.UserManager mUserPreferencesManager) {
    instance.mUserPreferencesManager = mUserPreferencesManager;
  }

  public static void injectMPermissionUtils(LanravoApplicationDelegate instance,
      PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMImageUtils(LanravoApplicationDelegate instance,
      ImageUtils mImageUtils) {
    instance.mImageUtils = mImageUtils;
  }

  public static void injectMReportScoreManager(LanravoApplicationDelegate instance,
      ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMCognitoTrackManager(LanravoApplicationDelegate instance,
      CognitoTrackManager mCognitoTrackManager) {
    instance.mCognitoTrackManager = mCognitoTrackManager;
  }

  /**
   * The ApiClient field is filled from whatever the provider gives, which may be produced by the
   * ApiClient factory through the module.
   */
  public static void injectMApiClient(LanravoApplicationDelegate instance, ApiClient mApiClient) {
    instance.mApiClient = mApiClient;
  }

  /**
   * The OkHttpClient is injected separately from the ApiClient, so the two fields come from
   * different providers.
   */
  public static void injectMOkHttpClient(LanravoApplicationDelegate instance,
      OkHttpClient mOkHttpClient) {
    instance.mOkHttpClient = mOkHttpClient;
  }

  public static void injectMSKZCrashlyticsUtils(LanravoApplicationDelegate instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMDeviceUtils(LanravoApplicationDelegate instance,
      DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMDeepLinkUtil(LanravoApplicationDelegate instance,
      DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  /**
   * Like the others, this helper overwrites the field, so a later call replaces the LocationUtils
   * set by injectMembers.
   */
  public static void injectMLocationUtils(LanravoApplicationDelegate instance,
      LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }
}
