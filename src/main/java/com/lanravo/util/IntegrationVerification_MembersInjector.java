/*
 * Dagger members injector for IntegrationVerification. It resolves the Context and
 * LanravoAssetManager providers and writes them straight into the package-visible fields. The
 * static setters are also called by the factory.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegrationVerification_MembersInjector
    implements MembersInjector<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_MembersInjector(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  public static MembersInjector<IntegrationVerification> create(
      Provider<Context> mContextProvider, Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_MembersInjector(mContextProvider, mAssetManagerProvider);
  }

  @Override
  public void injectMembers(IntegrationVerification instance) {
    // Each injectMembers call invokes get() on both providers, so the values come from whatever
    // the providers return at that time.
    injectMContext(instance, mContextProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
  }

  /**
   * Plain field writes with no checks, so a null argument is stored as null.
   */
  public static void injectMContext(IntegrationVerification instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMAssetManager(IntegrationVerification instance,
      LanravoAssetManager mAssetManager) {
    instance.mAssetManager = mAssetManager;
  }
}
