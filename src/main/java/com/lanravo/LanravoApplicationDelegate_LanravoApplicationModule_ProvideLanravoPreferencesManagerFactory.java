/*
 * Supplies PreferencesManager.LanravoManager by passing the whole AppComponent to the module's
 * provideLanravoPreferencesManager. The component comes from a provider, so this factory does not
 * decide how the component is built or whether it is shared. Each get resolves the component, asks
 * the module, and returns the result with no caching. A null result raises a NullPointerException
 * with the message below.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory implements Factory<PreferencesManager.LanravoManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * The full parent component is the only input, so the module can pull any binding it needs from
   * it.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public PreferencesManager.LanravoManager get() {
    // The component is fetched before the module is called, on every get, not once at
    // construction.
    return proxyProvideLanravoPreferencesManager(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(module, parentComponentProvider);
  }

  public static PreferencesManager.LanravoManager proxyProvideLanravoPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    // checkNotNull hands back the same manager when it is non-null, so the result is not wrapped
    // or copied.
    return Preconditions.checkNotNull(instance.provideLanravoPreferencesManager(parentComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
