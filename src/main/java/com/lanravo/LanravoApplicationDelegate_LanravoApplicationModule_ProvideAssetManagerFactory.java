/*
 * Hands out a LanravoAssetManager by passing the AppComponent from the parent provider into the
 * module's provideAssetManager. Instances are built through create or the constructor, and get
 * sends each request through the static proxy, which adds the null check.
 */
package com.lanravo;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory implements Factory<LanravoAssetManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public LanravoAssetManager get() {
    // Each call asks the provider for the component and asks the module for a manager, so any
    // sharing of one manager is decided outside this class.
    return proxyProvideAssetManager(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(module, parentComponentProvider);
  }

  /**
   * If provideAssetManager returns null, checkNotNull throws NullPointerException instead of
   * handing null to the caller.
   */
  public static LanravoAssetManager proxyProvideAssetManager(LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(instance.provideAssetManager(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
