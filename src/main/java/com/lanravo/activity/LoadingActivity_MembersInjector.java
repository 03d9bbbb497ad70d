/*
 * Sets the seven injectable fields of a LoadingActivity from the providers passed to the
 * constructor or to create. The three fields declared on LanravoInternalActivity go through that
 * class's static injectors. mImagePrefetcher, mLanravoApi, mLanravoReactNativeController and
 * mApiClient are assigned by the static methods in this class. Each injectMembers call reads every
 * provider exactly once.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadingActivity_MembersInjector implements MembersInjector<LoadingActivity> {
  /**
   * There is one provider per injected field, listed in the order injectMembers uses them.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<ImagePrefetcher> mImagePrefetcherProvider;

  private final Provider<LanravoApi> mLanravoApiProvider;

  private final Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider;

  private final Provider<ApiClient> mApiClientProvider;

  /**
   * Stores the seven providers without calling them, so no dependency is created until
   * injectMembers runs.
   */
  public LoadingActivity_MembersInjector(Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<ImagePrefetcher> mImagePrefetcherProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<ApiClient> mApiClientProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mImagePrefetcherProvider = mImagePrefetcherProvider;
    this.mLanravoApiProvider = mLanravoApiProvider;
    this.mLanravoReactNativeControllerProvider = mLanravoReactNativeControllerProvider;
    this.mApiClientProvider = mApiClientProvider;
  }

  /**
   * The static entry point takes the same providers in the same order as the constructor. Every
   * parameter has a distinct type, so swapping two arguments fails to compile instead of wiring
   * the wrong field.
   */
  public static MembersInjector<LoadingActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<ImagePrefetcher> mImagePrefetcherProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<ApiClient> mApiClientProvider) {
    return new LoadingActivity_MembersInjector(mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider, mImagePrefetcherProvider, mLanravoApiProvider, mLanravoReactNativeControllerProvider, mApiClientProvider);
  }

  @Override
  public void injectMembers(LoadingActivity instance) {
    // Inherited fields are set before LoadingActivity's own four, which then follow in declaration
    // order.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMImagePrefetcher(instance, mImagePrefetcherProvider.get());
    injectMLanravoApi(instance, mLanravoApiProvider.get());
    injectMLanravoReactNativeController(instance, mLanravoReactNativeControllerProvider.get());
    injectMApiClient(instance, mApiClientProvider.get());
  }

  /**
   * Each static injector writes one package-private field directly and can be called on its own to
   * set only that field.
   */
  public static void injectMImagePrefetcher(LoadingActivity instance,
      ImagePrefetcher mImagePrefetcher) {
    instance.mImagePrefetcher = mImagePrefetcher;
  }

  public static void injectMLanravoApi(LoadingActivity instance, LanravoApi mLanravoApi) {
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMLanravoReactNativeController(LoadingActivity instance,
      LanravoReactNativeController mLanravoReactNativeController) {
    instance.mLanravoReactNativeController = mLanravoReactNativeController;
  }

  public static void injectMApiClient(LoadingActivity instance, ApiClient mApiClient) {
    instance.mApiClient = mApiClient;
  }
}
