/*
 * Supplies RxJavaHelper.RxSchedulerProvider from the module's provideRxSchedulerProvider, which
 * takes no arguments. get forwards to the static proxy, which calls the module and rejects null.
 * No instance is kept, so reuse depends on the module or the scope it is bound in.
 */
package com.lanravo;

import com.lanravo.util.Rx.RxJavaHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideRxSchedulerProviderFactory implements Factory<RxJavaHelper.RxSchedulerProvider> {
  /**
   * The only state. It is set once in the constructor and read on every get.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideRxSchedulerProviderFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  public RxJavaHelper.RxSchedulerProvider get() {
    // Each call reaches the module again. Nothing is memoised in this class.
    return proxyProvideRxSchedulerProvider(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideRxSchedulerProviderFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideRxSchedulerProviderFactory(module);
  }

  public static RxJavaHelper.RxSchedulerProvider proxyProvideRxSchedulerProvider(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // A null scheduler provider fails fast here with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideRxSchedulerProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
