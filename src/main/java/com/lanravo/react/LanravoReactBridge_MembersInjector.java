/*
 * Fills the injectable fields of a LanravoReactBridge from eight providers. A caller builds the
 * injector through create or the constructor, then calls injectMembers on an existing bridge. Each
 * call resolves the providers again at that moment, except the activity: the bridge receives that
 * provider itself and gets the current Activity only when it asks for it. The static inject
 * methods set one field each, so code that already holds a value can assign it without a provider.
 * The injector keeps only the providers and no state about the bridges it fills.
 */
package com.lanravo.react;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactBridge_MembersInjector implements MembersInjector<LanravoReactBridge> {
  private final Provider<Application> mApplicationProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  /**
   * Unlike the other seven, this provider is handed to the bridge unresolved, so no Activity is
   * looked up during injection.
   */
  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  private final Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider;

  private final Provider<Gson> mGsonProvider;

  /**
   * Only stores the providers and calls none of them, so nothing is resolved until injectMembers
   * runs.
   */
  public LanravoReactBridge_MembersInjector(Provider<Application> mApplicationProvider,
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

  /**
   * Static counterpart of the constructor that returns the MembersInjector interface type rather
   * than this class.
   */
  public static MembersInjector<LanravoReactBridge> create(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    return new LanravoReactBridge_MembersInjector(
        mApplicationProvider,
        mControlCenterProvider,
        mActivityProvider,
        mDefaultPreferencesProvider,
        mLanravoPreferencesProvider,
        mUserPreferencesProvider,
        mPackageLoaderProvider,
        mGsonProvider);
  }

  @Override
  public void injectMembers(LanravoReactBridge instance) {
    // Fields are assigned in declaration order, and each get runs now. If a provider throws, the
    // fields after it on the instance keep whatever values they had before.
    instance.mApplication = mApplicationProvider.get();
    instance.mControlCenter = mControlCenterProvider.get();
    // Assigns the provider, not its value, because the bridge's mActivity field is typed
    // Provider<Activity>. Each later get on it returns whatever Activity the provider yields at
    // that time.
    instance.mActivity = mActivityProvider;
    instance.mDefaultPreferences = mDefaultPreferencesProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mUserPreferences = mUserPreferencesProvider.get();
    instance.mPackageLoader = mPackageLoaderProvider.get();
    instance.mGson = mGsonProvider.get();
  }

  public static void injectMApplication(
      LanravoReactBridge instance, Application mApplication) {
    instance.mApplication = mApplication;
  }

  public static void injectMControlCenter(
      LanravoReactBridge instance, LanravoControlCenter mControlCenter) {
    instance.mControlCenter = mControlCenter;
  }

  /**
   * Takes a Provider rather than an Activity because the field holds the provider itself.
   */
  public static void injectMActivity(
      LanravoReactBridge instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMDefaultPreferences(
      LanravoReactBridge instance,
      PreferencesManager.DefaultManager mDefaultPreferences) {
    instance.mDefaultPreferences = mDefaultPreferences;
  }

  public static void injectMLanravoPreferences(
      LanravoReactBridge instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserPreferences(
      LanravoReactBridge instance, PreferencesManager.UserManager mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }

  /**
   * The parameter is typed Object and cast to PackageLoader. A value of any other type throws
   * ClassCastException here, while null passes the cast and is stored.
   */
  public static void injectMPackageLoader(
      LanravoReactBridge instance, Object mPackageLoader) {
    instance.mPackageLoader = (LanravoReactBridge.PackageLoader) mPackageLoader;
  }

  public static void injectMGson(LanravoReactBridge instance, Gson mGson) {
    instance.mGson = mGson;
  }
}
