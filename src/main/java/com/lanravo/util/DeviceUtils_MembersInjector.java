/*
 * Sets the three injectable fields of an existing DeviceUtils. injectMembers resolves the Context
 * and LanravoManager providers on each call and passes the Activity provider on unresolved. The
 * static inject methods do the same assignments one field at a time, and DeviceUtils_Factory.get()
 * also uses them. They write the fields directly, so DeviceUtils must keep those fields
 * non-private and visible from this package.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceUtils_MembersInjector implements MembersInjector<DeviceUtils> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public DeviceUtils_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<DeviceUtils> create(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new DeviceUtils_MembersInjector(
        mContextProvider, mActivityProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(DeviceUtils instance) {
    // Each injectMembers call asks the providers again, so repeating injection replaces the
    // instance's Context and preferences with whatever the providers return at that moment.
    injectMContext(instance, mContextProvider.get());
    injectMActivity(instance, mActivityProvider);
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMContext(DeviceUtils instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMActivity(DeviceUtils instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMLanravoPreferences(
      DeviceUtils instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
