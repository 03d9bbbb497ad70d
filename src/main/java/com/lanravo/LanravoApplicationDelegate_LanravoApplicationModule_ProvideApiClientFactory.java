/*
 * Supplies an ApiClient to the dependency graph by calling the module's provideApiClient with the
 * AppComponent taken from the parent provider. The instance method get resolves that component and
 * routes through the static proxy, which refuses a null result.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public ApiClient get() {
    // The parent component is fetched again on every call and the module method runs each time, so
    // this class caches nothing.
    return proxyProvideApiClient(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(module, parentComponentProvider);
  }

  /**
   * Being static, this lets a caller run the module method without a factory; checkNotNull throws
   * NullPointerException with this message if the module returns null.
   */
  public static ApiClient proxyProvideApiClient(LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(instance.provideApiClient(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
