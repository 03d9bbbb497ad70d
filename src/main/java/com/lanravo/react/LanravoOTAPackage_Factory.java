/*
 * Builds LanravoOTAPackage objects for Dagger. get() passes the LanravoManager preferences to the
 * constructor, then sets the activity, context, asset manager and tracking manager fields through
 * the static setters of LanravoOTAPackage_MembersInjector. Those fields are assigned only after
 * the constructor returns, so the constructor can use none of them. The Activity is stored as its
 * Provider rather than as a resolved object, while the other three dependencies are resolved once
 * per built instance.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoOTAPackage_Factory implements Factory<LanravoOTAPackage> {
  private final Provider<PreferencesManager.LanravoManager> prefsProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  public LanravoOTAPackage_Factory(
      Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    this.prefsProvider = prefsProvider;
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
  }

  @Override
  public LanravoOTAPackage get() {
    // Every call to get() builds a fresh instance and calls get() on four of the five providers.
    // Whether the package objects share their preferences, context, asset manager and tracking
    // manager therefore depends on how those bindings are scoped.
    LanravoOTAPackage instance = new LanravoOTAPackage(prefsProvider.get());
    // Passes the provider itself rather than mActivityProvider.get(), so no Activity is looked up
    // while the package is being built.
    LanravoOTAPackage_MembersInjector.injectMActivity(instance, mActivityProvider);
    LanravoOTAPackage_MembersInjector.injectMContext(instance, mContextProvider.get());
    LanravoOTAPackage_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    LanravoOTAPackage_MembersInjector.injectMCognitoTrackManager(
        instance, mCognitoTrackManagerProvider.get());
    return instance;
  }

  public static LanravoOTAPackage_Factory create(
      Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    return new LanravoOTAPackage_Factory(
        prefsProvider,
        mActivityProvider,
        mContextProvider,
        mAssetManagerProvider,
        mCognitoTrackManagerProvider);
  }

  /**
   * Calls only the constructor. The activity, context, asset manager and tracking manager fields
   * are not assigned here, and stay unset unless LanravoOTAPackage_MembersInjector is run on the
   * result.
   */
  public static LanravoOTAPackage newLanravoOTAPackage(PreferencesManager.LanravoManager prefs) {
    return new LanravoOTAPackage(prefs);
  }
}
