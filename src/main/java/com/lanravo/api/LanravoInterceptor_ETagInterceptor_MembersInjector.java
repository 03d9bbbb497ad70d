/*
 * Fills the two injectable fields of an ETagInterceptor: the constructor or create stores one
 * provider per field, and injectMembers takes a value from each provider and passes it to the
 * static setters, which assign the fields directly. The static setters can also be called on their
 * own to set a single field.
 */
package com.lanravo.api;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoInterceptor_ETagInterceptor_MembersInjector
    implements MembersInjector<LanravoInterceptor.ETagInterceptor> {
  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public LanravoInterceptor_ETagInterceptor_MembersInjector(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mLanravoManagerProvider = mLanravoManagerProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  public static MembersInjector<LanravoInterceptor.ETagInterceptor> create(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new LanravoInterceptor_ETagInterceptor_MembersInjector(
        mLanravoManagerProvider, mAssetManagerProvider);
  }

  @Override
  public void injectMembers(LanravoInterceptor.ETagInterceptor instance) {
    // Each injectMembers call asks both providers again, in this order, so instances get whatever
    // each provider supplies at that moment.
    injectMLanravoManager(instance, mLanravoManagerProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
  }

  public static void injectMLanravoManager(
      LanravoInterceptor.ETagInterceptor instance, PreferencesManager.LanravoManager mLanravoManager) {
    // Writing the field directly needs it to be non-private and reachable from this package.
    instance.mLanravoManager = mLanravoManager;
  }

  public static void injectMAssetManager(
      LanravoInterceptor.ETagInterceptor instance, LanravoAssetManager mAssetManager) {
    instance.mAssetManager = mAssetManager;
  }
}
