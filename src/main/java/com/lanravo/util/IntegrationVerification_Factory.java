/*
 * Dagger factory for IntegrationVerification. Each get() call builds an instance through the
 * package-private no-argument constructor. It then resolves the Context and asset manager
 * providers at that moment and assigns them to the @Inject fields through the members injector.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntegrationVerification_Factory
    implements Factory<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_Factory(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public IntegrationVerification get() {
    // The fields are set only after construction, so mContext and mAssetManager are still null
    // inside the constructor.
    IntegrationVerification instance = newIntegrationVerification();
    // Context is injected before the asset manager. Neither field is read until verify() runs.
    IntegrationVerification_MembersInjector.injectMContext(instance, mContextProvider.get());
    IntegrationVerification_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    return instance;
  }

  public static IntegrationVerification_Factory create(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_Factory(mContextProvider, mAssetManagerProvider);
  }

  public static IntegrationVerification newIntegrationVerification() {
    return new IntegrationVerification();
  }
}
