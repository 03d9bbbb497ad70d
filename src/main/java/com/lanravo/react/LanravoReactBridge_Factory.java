/*
 * Builds LanravoReactBridge objects for Dagger. get() calls the no-argument constructor and then
 * fills eight fields through LanravoReactBridge_MembersInjector's static setters: the application,
 * control center, activity, three preference managers, package loader and Gson instance. Every
 * field is assigned after construction, so the bridge's constructor cannot rely on any of them. As
 * with the OTA package, the activity is kept as a Provider and resolved only when something later
 * calls get() on it.
 */
package com.lanravo.react;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactBridge_Factory implements Factory<LanravoReactBridge> {
  private final Provider<Application> mApplicationProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  private final Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider;

  private final Provider<Gson> mGsonProvider;

  public LanravoReactBridge_Factory(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    this.mApplicationProvider = mApplicationProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mActivityProvider = mActivityProvider;
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
    this.mPackageLoaderProvider = mPackageLoaderProvider;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public LanravoReactBridge get() {
    // Every get() produces a new bridge and calls get() on seven of the eight providers. Each
    // bridge receives whatever instances those bindings return at that moment, which may or may
    // not be shared, depending on their scoping.
    LanravoReactBridge instance = new LanravoReactBridge();
    LanravoReactBridge_MembersInjector.injectMApplication(instance, mApplicationProvider.get());
    LanravoReactBridge_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    // The Provider is stored instead of an Activity, so no Activity has to exist when the bridge
    // is built. One is looked up only when get() is called on the stored provider.
    LanravoReactBridge_MembersInjector.injectMActivity(instance, mActivityProvider);
    // DefaultManager, LanravoManager and UserManager are distinct nested types of
    // PreferencesManager, each resolved from its own provider into its own field.
    LanravoReactBridge_MembersInjector.injectMDefaultPreferences(
        instance, mDefaultPreferencesProvider.get());
    LanravoReactBridge_MembersInjector.injectMLanravoPreferences(
        instance, mLanravoPreferencesProvider.get());
    LanravoReactBridge_MembersInjector.injectMUserPreferences(
        instance, mUserPreferencesProvider.get());
    LanravoReactBridge_MembersInjector.injectMPackageLoader(instance, mPackageLoaderProvider.get());
    LanravoReactBridge_MembersInjector.injectMGson(instance, mGsonProvider.get());
    return instance;
  }

  public static LanravoReactBridge_Factory create(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    return new LanravoReactBridge_Factory(
        mApplicationProvider,
        mControlCenterProvider,
        mActivityProvider,
        mDefaultPreferencesProvider,
        mLanravoPreferencesProvider,
        mUserPreferencesProvider,
        mPackageLoaderProvider,
        mGsonProvider);
  }

  /**
   * Returns a bare bridge whose eight injected fields are not assigned by this method. They stay
   * unset until the members injector's setters are run on it.
   */
  public static LanravoReactBridge newLanravoReactBridge() {
    return new LanravoReactBridge();
  }
}
