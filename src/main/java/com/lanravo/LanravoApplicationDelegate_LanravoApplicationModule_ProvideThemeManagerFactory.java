/*
 * Supplies LanravoAssetManager.ThemeManager by passing the parent AppComponent to the module's
 * provideThemeManager. get resolves the component from its provider on every call, delegates to
 * the static proxy, and returns a checked non-null manager. No manager is cached, so repeated gets
 * call the module again, and any sharing comes from the module or from scoping outside this class.
 */
package com.lanravo;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory implements Factory<LanravoAssetManager.ThemeManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Provider rather than a direct component, so the component is looked up only when a theme
   * manager is requested.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public LanravoAssetManager.ThemeManager get() {
    // The component is resolved before the proxy runs, so a failing provider stops the call before
    // the module is touched.
    return proxyProvideThemeManager(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideThemeManagerFactory(module, parentComponentProvider);
  }

  public static LanravoAssetManager.ThemeManager proxyProvideThemeManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    // A null manager triggers a NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(instance.provideThemeManager(parentComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
