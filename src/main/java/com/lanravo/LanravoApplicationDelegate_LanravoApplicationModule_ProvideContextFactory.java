/*
 * Hands the Context from a LanravoApplicationDelegate.LanravoApplicationModule to the dependency
 * graph. Both get and the static proxyProvideContext ask the module's provideContext and check the
 * result for null.
 */
package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory implements Factory<Context> {
  /**
   * This field keeps the module given at construction. provideContext runs again on each get, so
   * nothing is cached here.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyProvideContext(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(module);
  }

  public static Context proxyProvideContext(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // A null from provideContext throws a NullPointerException with this message rather than being
    // injected.
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
