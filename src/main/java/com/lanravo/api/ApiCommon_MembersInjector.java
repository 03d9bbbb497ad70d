/*
 * Sets the four injected fields of ApiCommon from providers. injectMembers asks each provider for
 * one value per call and writes it into the instance. The static setters write the package-private
 * fields directly, so a subclass's injector, such as ApiClientImpl_MembersInjector, can reuse them
 * for the inherited fields, and a caller can set a field from a ready value without a provider.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiCommon_MembersInjector implements MembersInjector<ApiCommon> {
  private final Provider<Context> mContextProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<LanravoActionManager> mActionManagerProvider;

  public ApiCommon_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mActionManagerProvider = mActionManagerProvider;
  }

  public static MembersInjector<ApiCommon> create(
      Provider<Context> mContextProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<LanravoActionManager> mActionManagerProvider) {
    return new ApiCommon_MembersInjector(
        mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider, mActionManagerProvider);
  }

  @Override
  public void injectMembers(ApiCommon instance) {
    // These must all be set before initSession, which reads mContext, mDeviceUtils and
    // mLocationUtils; mActionManager is needed only when a login fails.
    injectMContext(instance, mContextProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMActionManager(instance, mActionManagerProvider.get());
  }

  /**
   * Any value given is stored as is.
   */
  public static void injectMContext(ApiCommon instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMDeviceUtils(ApiCommon instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMLocationUtils(ApiCommon instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMActionManager(ApiCommon instance, LanravoActionManager mActionManager) {
    instance.mActionManager = mActionManager;
  }
}
