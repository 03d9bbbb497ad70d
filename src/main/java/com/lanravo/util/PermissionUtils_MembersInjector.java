/*
 * Fills the injectable fields of an existing PermissionUtils, either through injectMembers with
 * the providers held here or through the static inject methods, which PermissionUtils_Factory also
 * calls directly. Each static method only assigns one field, so those fields must be reachable
 * from this package.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionUtils_MembersInjector implements MembersInjector<PermissionUtils> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider;

  public PermissionUtils_MembersInjector(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mPreferencesManagerAndMLanravoPreferencesProvider = mPreferencesManagerAndMLanravoPreferencesProvider;
  }

  public static MembersInjector<PermissionUtils> create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    return new PermissionUtils_MembersInjector(mActivityProvider, mContextProvider, mPreferencesManagerAndMLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(PermissionUtils instance) {
    // Same order and sources as PermissionUtils_Factory.get: the activity Provider itself, then
    // one get each for the context and for the two preference fields.
    injectMActivity(instance, mActivityProvider);
    injectMContext(instance, mContextProvider.get());
    injectMPreferencesManager(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    injectMLanravoPreferences(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
  }

  /**
   * Stores the provider rather than an Activity, so each later get on mActivity returns whatever
   * the provider yields at that moment.
   */
  public static void injectMActivity(PermissionUtils instance, Provider<Activity> mActivityProvider) {
    instance.mActivity = mActivityProvider;
  }

  public static void injectMContext(PermissionUtils instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMPreferencesManager(
      PermissionUtils instance,
      PreferencesManager.LanravoManager mPreferencesManager) {
    instance.mPreferencesManager = mPreferencesManager;
  }

  /**
   * In both callers shown, this receives a separate get result from the same provider that feeds
   * injectMPreferencesManager.
   */
  public static void injectMLanravoPreferences(
      PermissionUtils instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
