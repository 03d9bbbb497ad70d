/*
 * Builds PermissionUtils objects for Dagger. get creates an instance with the no-argument
 * constructor, then fills its four fields through the static setters of
 * PermissionUtils_MembersInjector. The activity is handed over as its Provider, so it is resolved
 * only when PermissionUtils calls get on it. The context and both preference fields are fetched
 * once, at build time. One provider feeds both preference fields.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionUtils_Factory implements Factory<PermissionUtils> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider;

  public PermissionUtils_Factory(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mPreferencesManagerAndMLanravoPreferencesProvider = mPreferencesManagerAndMLanravoPreferencesProvider;
  }

  @Override
  public PermissionUtils get() {
    PermissionUtils instance = newPermissionUtils();
    // The Provider itself is passed, not an Activity, so no activity is looked up while the
    // instance is built.
    PermissionUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    PermissionUtils_MembersInjector.injectMContext(instance, mContextProvider.get());
    // get is called once for each of these two fields, so they hold the same object only if that
    // provider returns a shared instance.
    PermissionUtils_MembersInjector.injectMPreferencesManager(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    PermissionUtils_MembersInjector.injectMLanravoPreferences(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    return instance;
  }

  public static PermissionUtils_Factory create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    return new PermissionUtils_Factory(mActivityProvider, mContextProvider, mPreferencesManagerAndMLanravoPreferencesProvider);
  }

  public static PermissionUtils newPermissionUtils() {
    return new PermissionUtils();
  }
}
