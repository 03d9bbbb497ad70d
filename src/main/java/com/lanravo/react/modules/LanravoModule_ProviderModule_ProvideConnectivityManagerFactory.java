/*
 * Supplies an Android ConnectivityManager by delegating to the provideConnectivityManager method
 * of LanravoModule.ProviderModule. The Context is resolved from its provider on each call. The
 * result is marked nullable, so consumers must handle a missing service.
 */
package com.lanravo.react.modules;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.Nullable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoModule_ProviderModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final LanravoModule.ProviderModule module;

  private final Provider<Context> contextProvider;

  public LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(LanravoModule.ProviderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  @Nullable
  public ConnectivityManager get() {
    // Nothing is cached here, so every get asks the provider for a Context and calls the module
    // method again.
    return module.provideConnectivityManager(contextProvider.get());
  }

  public static LanravoModule_ProviderModule_ProvideConnectivityManagerFactory create(
      LanravoModule.ProviderModule module, Provider<Context> contextProvider) {
    return new LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(module, contextProvider);
  }

  /**
   * Skips the Context provider entirely and lets a caller hand a Context straight to the module
   * method.
   */
  @Nullable
  public static ConnectivityManager proxyProvideConnectivityManager(LanravoModule.ProviderModule instance,
      Context context) {
    return instance.provideConnectivityManager(context);
  }
}
