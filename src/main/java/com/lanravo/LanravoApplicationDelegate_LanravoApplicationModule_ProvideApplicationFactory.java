/*
 * Hands the Application from a LanravoApplicationDelegate.LanravoApplicationModule to the
 * dependency graph. Both get and the static proxyProvideApplication ask the module's
 * provideApplication and check the result for null.
 */
package com.lanravo;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  /**
   * This field keeps the module given at construction. provideApplication is called again on each
   * get, so nothing is cached here.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return proxyProvideApplication(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(module);
  }

  public static Application proxyProvideApplication(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // A null from provideApplication throws a NullPointerException with this message instead of
    // reaching an injected field.
    return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
