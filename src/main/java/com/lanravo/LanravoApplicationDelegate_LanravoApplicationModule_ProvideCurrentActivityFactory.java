/*
 * Exposes the module's provideCurrentActivity result as a Factory<Activity>. Each get() calls the
 * static proxy with the stored module, so no Activity is cached here.
 */
package com.lanravo;

import android.app.Activity;

import androidx.annotation.Nullable;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory implements Factory<Activity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public Activity get() {
    return proxyProvideCurrentActivity(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(module);
  }

  /**
   * Unlike the Cognito factory, this passes the result through with no null check, so callers must
   * handle a null Activity.
   */
  @Nullable
  public static Activity proxyProvideCurrentActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return instance.provideCurrentActivity();
  }
}
