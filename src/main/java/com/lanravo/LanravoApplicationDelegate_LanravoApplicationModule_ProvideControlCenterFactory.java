/*
 * Produces a LanravoControlCenter from an Android Context by calling the module's
 * provideControlCenter. get pulls the Context from its provider and goes through the static proxy,
 * which turns a null result into a NullPointerException.
 */
package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory implements Factory<LanravoControlCenter> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoControlCenter get() {
    // A Context is requested and the module is called on every invocation, so each call may build
    // a new control center.
    return proxyProvideControlCenter(module, contextProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(module, contextProvider);
  }

  /**
   * Callers that already hold a Context can use this without building a factory.
   */
  public static LanravoControlCenter proxyProvideControlCenter(
      LanravoApplicationDelegate.LanravoApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideControlCenter(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
