/*
 * Builds DeviceUtils for Dagger by constructing an empty instance and then setting its fields
 * through DeviceUtils_MembersInjector's static setters. The Context and LanravoManager providers
 * are resolved on each get() call. The Activity Provider itself is stored on the instance, so the
 * Activity is only looked up when DeviceUtils asks for it. newDeviceUtils returns an instance with
 * none of these fields set.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceUtils_Factory implements Factory<DeviceUtils> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public DeviceUtils_Factory(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public DeviceUtils get() {
    DeviceUtils instance = new DeviceUtils();
    DeviceUtils_MembersInjector.injectMContext(instance, mContextProvider.get());
    // Hands over the provider rather than a resolved Activity, matching the Provider type of
    // DeviceUtils.mActivity.
    DeviceUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    DeviceUtils_MembersInjector.injectMLanravoPreferences(
        instance, mLanravoPreferencesProvider.get());
    return instance;
  }

  public static DeviceUtils_Factory create(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new DeviceUtils_Factory(
        mContextProvider, mActivityProvider, mLanravoPreferencesProvider);
  }

  public static DeviceUtils newDeviceUtils() {
    return new DeviceUtils();
  }
}
