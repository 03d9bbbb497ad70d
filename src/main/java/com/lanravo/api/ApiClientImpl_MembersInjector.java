/*
 * Fills the injected fields of an ApiClientImpl from five providers. The constructor and create
 * only store the providers, and no value is fetched until injectMembers runs. injectMembers calls
 * get() on each provider once per injection. The four fields declared in ApiCommon are written
 * through ApiCommon_MembersInjector's static setters, and mApiTransactions through this class's
 * own setter, so the inherited fields are set the same way as for any ApiCommon.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiClientImpl_MembersInjector implements MembersInjector<ApiClientImpl> {
  private final Provider<Context> mContextProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<LanravoActionManager> mActionManagerProvider;

  private final Provider<ApiTransactions> mApiTransactionsProvider;

  public ApiClientImpl_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider,
      Provider<ApiTransactions> mApiTransactionsProvider) {
    this.mContextProvider = mContextProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mActionManagerProvider = mActionManagerProvider;
    this.mApiTransactionsProvider = mApiTransactionsProvider;
  }

  /**
   * Static factory that does the same as the constructor, keeping the providers in the same order.
   */
  public static MembersInjector<ApiClientImpl> create(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider,
      Provider<ApiTransactions> mApiTransactionsProvider) {
    return new ApiClientImpl_MembersInjector(
        mContextProvider,
        mDeviceUtilsProvider,
        mLocationUtilsProvider,
        mActionManagerProvider,
        mApiTransactionsProvider);
  }

  @Override
  public void injectMembers(ApiClientImpl instance) {
    // These four must be set before init(), because initSession reads mContext, mDeviceUtils and
    // mLocationUtils, and a failed login uses mActionManager.
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
    ApiCommon_MembersInjector.injectMActionManager(instance, mActionManagerProvider.get());
    injectMApiTransactions(instance, mApiTransactionsProvider.get());
  }

  /**
   * Writes the package-private field directly, so a caller can set it from a ready value without a
   * provider.
   */
  public static void injectMApiTransactions(ApiClientImpl instance, ApiTransactions mApiTransactions) {
    instance.mApiTransactions = mApiTransactions;
  }
}
