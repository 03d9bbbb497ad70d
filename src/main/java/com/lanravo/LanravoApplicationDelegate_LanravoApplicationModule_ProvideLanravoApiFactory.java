/*
 * Builds a LanravoApi for a Dagger graph from an ApiClient. On each get the client is resolved
 * from its provider, then handed to the module's provideLanravoApi. Nothing is stored, so repeated
 * calls repeat both steps. A null from the module stops at once with a NullPointerException
 * instead of flowing on into the graph.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory implements Factory<LanravoApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Read only inside get, not at construction, so the client's own binding decides whether one
   * instance is shared.
   */
  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public LanravoApi get() {
    // The client is resolved first. If its provider throws, the module is never called.
    return proxyProvideLanravoApi(module, apiClientProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(module, apiClientProvider);
  }

  public static LanravoApi proxyProvideLanravoApi(LanravoApplicationDelegate.LanravoApplicationModule instance,
      ApiClient client) {
    // The message names the rule being broken: a provide method not marked Nullable returned null.
    return Preconditions.checkNotNull(instance.provideLanravoApi(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
