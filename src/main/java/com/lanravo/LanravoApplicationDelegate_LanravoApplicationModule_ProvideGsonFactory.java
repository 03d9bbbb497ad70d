/*
 * Hands the Gson from a LanravoApplicationDelegate.LanravoApplicationModule to the dependency
 * graph. Both get and the static proxyProvideGson ask the module's provideGson and check the
 * result for null.
 */
package com.lanravo;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory implements Factory<Gson> {
  /**
   * This field keeps the module given at construction. provideGson runs again on each get, so this
   * class caches nothing.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return proxyProvideGson(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(module);
  }

  public static Gson proxyProvideGson(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // A null from provideGson throws a NullPointerException with this message rather than being
    // injected.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
