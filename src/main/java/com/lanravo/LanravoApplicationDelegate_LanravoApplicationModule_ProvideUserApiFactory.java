/*
 * Builds a UserApi for a Dagger graph from an ApiClient. On each get the client is taken from its
 * provider and passed to the module's provideUserApi. The result is checked for null and not
 * cached, so every call repeats both the client lookup and the module call.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory implements Factory<UserApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Queried on every get. It is never read at construction time.
   */
  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public UserApi get() {
    // The client is resolved first and then given to the proxy. An exception from the provider
    // skips the module entirely.
    return proxyProvideUserApi(module, apiClientProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(module, apiClientProvider);
  }

  public static UserApi proxyProvideUserApi(LanravoApplicationDelegate.LanravoApplicationModule instance,
      ApiClient client) {
    // A module that returns null here causes a NullPointerException rather than a missing UserApi
    // later on.
    return Preconditions.checkNotNull(instance.provideUserApi(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
