/*
 * Assigns the three injectable fields of a LanravoReactBridge.PackageLoader. It does this either
 * all at once from stored providers through injectMembers, or one at a time through the static
 * setters that the PackageLoader factory calls. The context and preferences are resolved on each
 * injection, while the activity field receives the provider itself. The static setters accept
 * Object and cast it, so passing anything but a PackageLoader throws ClassCastException.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactBridge_PackageLoader_MembersInjector
    implements MembersInjector<LanravoReactBridge.PackageLoader> {
  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  /**
   * Only stores the three providers; none is called until injectMembers.
   */
  public LanravoReactBridge_PackageLoader_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
  }

  public static MembersInjector<LanravoReactBridge.PackageLoader> create(
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    return new LanravoReactBridge_PackageLoader_MembersInjector(
        mContextProvider, mLanravoPreferencesProvider, mActivityProvider);
  }

  @Override
  public void injectMembers(LanravoReactBridge.PackageLoader instance) {
    // Each get runs now. If one throws, the fields after it are left as they were.
    instance.mContext = mContextProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    // Stores the provider unresolved, so the loader obtains an Activity only when it calls get.
    instance.mActivity = mActivityProvider;
  }

  /**
   * The Object parameter is cast to PackageLoader. A null instance passes the cast and then fails
   * with NullPointerException on the field write.
   */
  public static void injectMContext(Object instance, Context mContext) {
    ((LanravoReactBridge.PackageLoader) instance).mContext = mContext;
  }

  public static void injectMLanravoPreferences(
      Object instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    ((LanravoReactBridge.PackageLoader) instance).mLanravoPreferences = mLanravoPreferences;
  }

  /**
   * Same cast rule as the other setters. The value stored is a Provider, matching injectMembers.
   */
  public static void injectMActivity(Object instance, Provider<Activity> mActivity) {
    ((LanravoReactBridge.PackageLoader) instance).mActivity = mActivity;
  }
}
