/*
 * Supplies a LanravoReactNativeController by giving the parent AppComponent to the module's
 * provideReactController. Each get resolves the component from its provider, calls the module, and
 * returns the controller after a null check. Nothing is held between calls, so two gets may
 * produce two controllers unless a scope or the module prevents it.
 */
package com.lanravo;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory implements Factory<LanravoReactNativeController> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Component handed to the module. It is resolved per call, so a replaced provider binding takes
   * effect on the next get.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public LanravoReactNativeController get() {
    // The order is fixed: fetch the component, then call the module, then check for null.
    return proxyProvideReactController(module, parentComponentProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory create(LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(module, parentComponentProvider);
  }

  public static LanravoReactNativeController proxyProvideReactController(
      LanravoApplicationDelegate.LanravoApplicationModule instance, LanravoApplicationDelegate.AppComponent parentComponent) {
    // A null controller throws a NullPointerException here, before it can reach an injection site.
    return Preconditions.checkNotNull(instance.provideReactController(parentComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
