/*
 * Fills the four injected fields of an already constructed LanravoOTAPackage. injectMembers
 * resolves the context, asset manager and tracking manager providers and writes each result into
 * its field, while the activity field receives its Provider unresolved. LanravoOTAPackage_Factory
 * also calls the static setters directly after construction, so both paths assign the same fields
 * in the same order.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoOTAPackage_MembersInjector implements MembersInjector<LanravoOTAPackage> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  public LanravoOTAPackage_MembersInjector(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
  }

  public static MembersInjector<LanravoOTAPackage> create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    return new LanravoOTAPackage_MembersInjector(
        mActivityProvider, mContextProvider, mAssetManagerProvider, mCognitoTrackManagerProvider);
  }

  @Override
  public void injectMembers(LanravoOTAPackage instance) {
    // Each call resolves the three non-activity providers again, so injecting the same instance
    // twice may replace its context, asset manager and tracking manager with different objects,
    // depending on the scoping of those bindings.
    injectMActivity(instance, mActivityProvider);
    injectMContext(instance, mContextProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
    injectMCognitoTrackManager(instance, mCognitoTrackManagerProvider.get());
  }

  /**
   * The setters accept Object and cast it, so passing anything other than a LanravoOTAPackage
   * throws ClassCastException. The fields they write must be visible from this class, which rules
   * out making them private.
   */
  public static void injectMActivity(
      Object instance, Provider<Activity> mActivityProvider) {
    ((LanravoOTAPackage) instance).mActivity = mActivityProvider;
  }

  public static void injectMContext(Object instance, Context mContext) {
    ((LanravoOTAPackage) instance).mContext = mContext;
  }

  public static void injectMAssetManager(
      Object instance, LanravoAssetManager mAssetManager) {
    ((LanravoOTAPackage) instance).mAssetManager = mAssetManager;
  }

  public static void injectMCognitoTrackManager(
      Object instance, CognitoTrackManager mCognitoTrackManager) {
    ((LanravoOTAPackage) instance).mCognitoTrackManager = mCognitoTrackManager;
  }
}
