/*
 * Dagger members injector for ReportScoreManager. injectMembers takes fresh DeviceUtils and
 * UserApi values from their providers on each call and hands over the Activity provider
 * unresolved. The static inject methods write the fields directly, which Java allows only because
 * they are not private and the classes share a package. ReportScoreManager_Factory calls those
 * static methods itself.
 */
package com.lanravo.util;

import android.app.Activity;

import com.lanravo.api.UserApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportScoreManager_MembersInjector implements MembersInjector<ReportScoreManager> {
  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<Activity> mActivityProvider;

  public ReportScoreManager_MembersInjector(
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<UserApi> mUserApiProvider,
      Provider<Activity> mActivityProvider) {
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mActivityProvider = mActivityProvider;
  }

  public static MembersInjector<ReportScoreManager> create(
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<UserApi> mUserApiProvider,
      Provider<Activity> mActivityProvider) {
    return new ReportScoreManager_MembersInjector(mDeviceUtilsProvider, mUserApiProvider, mActivityProvider);
  }

  @Override
  public void injectMembers(ReportScoreManager instance) {
    // The fields are written in the order DeviceUtils, UserApi, Activity provider, matching
    // ReportScoreManager_Factory.get.
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMUserApi(instance, mUserApiProvider.get());
    // Passing the provider means no Activity has to be available at injection time.
    injectMActivity(instance, mActivityProvider);
  }

  public static void injectMDeviceUtils(ReportScoreManager instance, DeviceUtils mDeviceUtils) {
    // A direct field write, so renaming or privatizing this field in ReportScoreManager breaks
    // compilation here.
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMUserApi(ReportScoreManager instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectMActivity(ReportScoreManager instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }
}
