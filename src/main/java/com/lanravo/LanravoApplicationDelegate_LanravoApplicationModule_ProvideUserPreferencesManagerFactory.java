/*
 * Supplies PreferencesManager.UserManager by handing the parent AppComponent to the module's
 * provideUserPreferencesManager. Each get fetches the component from its provider, calls the
 * module through the static proxy, and rejects a null result. The factory keeps no manager of its
 * own, so whether callers share one instance is decided by the module or its scope, not here.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory implements Factory<PreferencesManager.UserManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * The module receives the whole component, not single bindings, and reads what it needs from it.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public PreferencesManager.UserManager get() {
    // Resolved at call time, so the component must be available whenever a user manager is
    // requested.
    return proxyProvideUserPreferencesManager(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory(module, parentComponentProvider);
  }

  public static PreferencesManager.UserManager proxyProvideUserPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    // checkNotNull returns the manager unchanged, or throws a NullPointerException with this
    // message if it is null.
    return Preconditions.checkNotNull(instance.provideUserPreferencesManager(parentComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
