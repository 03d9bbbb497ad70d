/*
 * Supplies the default preferences manager, PreferencesManager.DefaultManager, by giving the
 * module's provideDefaultPreferencesManager the AppComponent from the parent provider. Creation
 * goes through create or the constructor, and each get call passes through the static proxy. The
 * proxy is where a null from the module is stopped.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory implements Factory<PreferencesManager.DefaultManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public PreferencesManager.DefaultManager get() {
    // The parent provider is read on every call rather than once at construction, so a component
    // that becomes available later is still picked up.
    return proxyProvideDefaultPreferencesManager(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(module, parentComponentProvider);
  }

  /**
   * The module must not return null here; checkNotNull throws NullPointerException with the
   * message below when it does.
   */
  public static PreferencesManager.DefaultManager proxyProvideDefaultPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    // The module's return value comes back unchanged, and the message names the broken rule.
    return Preconditions.checkNotNull(instance.provideDefaultPreferencesManager(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
