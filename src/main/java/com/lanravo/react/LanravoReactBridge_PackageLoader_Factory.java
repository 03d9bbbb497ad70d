/*
 * Builds a new LanravoReactBridge.PackageLoader on every get call and fills its three fields
 * through the static setters of the PackageLoader members injector. The context and preferences
 * are resolved when the loader is built. The activity provider is passed through unresolved, so
 * the loader fetches its Activity later. newPackageLoader returns a bare loader with none of these
 * fields set.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactBridge_PackageLoader_Factory implements Factory<LanravoReactBridge.PackageLoader> {
  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  public LanravoReactBridge_PackageLoader_Factory(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public LanravoReactBridge.PackageLoader get() {
    // Nothing is cached: two get calls return two distinct loaders, so sharing one loader needs
    // caching outside this class.
    LanravoReactBridge.PackageLoader instance = new LanravoReactBridge.PackageLoader();
    LanravoReactBridge_PackageLoader_MembersInjector.injectMContext(
        instance, mContextProvider.get());
    LanravoReactBridge_PackageLoader_MembersInjector.injectMLanravoPreferences(
        instance, mLanravoPreferencesProvider.get());
    // Passes mActivityProvider itself, matching the Provider-typed field on the loader.
    LanravoReactBridge_PackageLoader_MembersInjector.injectMActivity(instance, mActivityProvider);
    return instance;
  }

  public static LanravoReactBridge_PackageLoader_Factory create(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    return new LanravoReactBridge_PackageLoader_Factory(
        mContextProvider, mLanravoPreferencesProvider, mActivityProvider);
  }

  /**
   * The returned loader still has null mContext, mLanravoPreferences and mActivity until someone
   * assigns them.
   */
  public static LanravoReactBridge.PackageLoader newPackageLoader() {
    return new LanravoReactBridge.PackageLoader();
  }
}
