/*
 * Supplies ReactContext by calling ControllerModule.provideReactContext on every get, with a
 * bridge freshly obtained from its provider, and keeps no result between calls. The value is null
 * when the bridge has no instance manager, or when that manager has no current context yet.
 * proxyProvideReactContext runs the same module method directly on a given module and bridge.
 */
package com.lanravo.react;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactNativeController_ControllerModule_ProvideReactContextFactory
    implements Factory<ReactContext> {
  private final LanravoReactNativeController.ControllerModule module;

  private final Provider<LanravoReactBridge> bridgeProvider;

  public LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(
      LanravoReactNativeController.ControllerModule module, Provider<LanravoReactBridge> bridgeProvider) {
    this.module = module;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  @Nullable
  public ReactContext get() {
    // Fetches the bridge anew each time, then lets the module choose between null and the
    // manager's current context.
    return module.provideReactContext(bridgeProvider.get());
  }

  public static LanravoReactNativeController_ControllerModule_ProvideReactContextFactory create(
      LanravoReactNativeController.ControllerModule module, Provider<LanravoReactBridge> bridgeProvider) {
    return new LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(
        module, bridgeProvider);
  }

  /**
   * Bypasses the bridge provider: the caller supplies both the module and the bridge.
   */
  @Nullable
  public static ReactContext proxyProvideReactContext(
      LanravoReactNativeController.ControllerModule instance, LanravoReactBridge bridge) {
    return instance.provideReactContext(bridge);
  }
}
