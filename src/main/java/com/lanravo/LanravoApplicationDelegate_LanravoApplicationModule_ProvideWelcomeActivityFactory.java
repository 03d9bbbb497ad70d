/*
 * Supplies a WelcomeActivity to a Dagger graph. get forwards to the static proxy, which calls the
 * module's provideWelcomeActivity. The result is not cached and not null-checked, so a null from
 * the module reaches the caller as is.
 */
package com.lanravo;

import androidx.annotation.Nullable;

import com.lanravo.activity.WelcomeActivity;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory implements Factory<WelcomeActivity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  /**
   * Nullable because no check sits between the module and the caller, so injection sites must
   * accept null.
   */
  @Override @Nullable public WelcomeActivity get() {
    return proxyProvideWelcomeActivity(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory(module);
  }

  /**
   * Static so code holding a module can get the activity directly, with the same unchecked null
   * result.
   */
  @Nullable
  public static WelcomeActivity proxyProvideWelcomeActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return instance.provideWelcomeActivity();
  }
}
