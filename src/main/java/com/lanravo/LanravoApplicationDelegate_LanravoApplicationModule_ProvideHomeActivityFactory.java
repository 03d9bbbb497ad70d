/*
 * Supplies a HomeActivity to a Dagger object graph. create binds a factory to one module instance,
 * get forwards to the static proxy, and the proxy calls the module's provideHomeActivity. Nothing
 * is cached here, so every get asks the module again, and a null result is passed through
 * unchecked.
 */
package com.lanravo;

import androidx.annotation.Nullable;

import com.lanravo.activity.home.HomeActivity;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory implements Factory<HomeActivity> {
  /**
   * Holds the module whose provide method does the real work. It is set once and never replaced.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  /**
   * Marked Nullable because the proxy has no null check, so callers must cope with a null
   * activity.
   */
  @Override @Nullable public HomeActivity get() {
    return proxyProvideHomeActivity(module);
  }

  /**
   * Static entry point, so wiring code can bind a module without calling the constructor.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(module);
  }

  /**
   * Static so code that already has a module can get the value without building a factory.
   */
  @Nullable
  public static HomeActivity proxyProvideHomeActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return instance.provideHomeActivity();
  }
}
