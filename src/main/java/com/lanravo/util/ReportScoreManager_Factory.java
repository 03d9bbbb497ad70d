/*
 * Dagger factory for ReportScoreManager. get creates the manager with its no-argument constructor
 * and then fills its fields through the static ReportScoreManager_MembersInjector setters.
 * DeviceUtils and UserApi are taken from their providers on every call.
 */
package com.lanravo.util;

import android.app.Activity;

import com.lanravo.api.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportScoreManager_Factory implements Factory<ReportScoreManager> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  public ReportScoreManager_Factory(
      Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
  }

  @Override
  public ReportScoreManager get() {
    // Every get call builds a new manager; nothing is cached here.
    ReportScoreManager instance = new ReportScoreManager();
    ReportScoreManager_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ReportScoreManager_MembersInjector.injectMUserApi(instance, mUserApiProvider.get());
    // The Activity provider itself is stored rather than an Activity, so no activity is resolved
    // when the manager is built.
    ReportScoreManager_MembersInjector.injectMActivity(instance, mActivityProvider);
    return instance;
  }

  public static ReportScoreManager_Factory create(
      Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider) {
    return new ReportScoreManager_Factory(mActivityProvider, mUserApiProvider, mDeviceUtilsProvider);
  }

  /**
   * Returns a manager whose injected fields are all left unset.
   */
  public static ReportScoreManager newReportScoreManager() {
    return new ReportScoreManager();
  }
}
