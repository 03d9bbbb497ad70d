/*
 * Creates a new ReactEmitterImpl on each get call and hands it the ReactContext provider itself,
 * not a resolved context. The emitter therefore reads the current context every time it emits.
 * Because no context is resolved here, building an emitter succeeds even before React has a
 * context.
 */
package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory implements Factory<LanravoReactNativeControllerImpl.ReactEmitterImpl> {
  private final Provider<ReactContext> mReactContextProvider;

  public LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(
      Provider<ReactContext> mReactContextProvider) {
    this.mReactContextProvider = mReactContextProvider;
  }

  @Override
  public LanravoReactNativeControllerImpl.ReactEmitterImpl get() {
    LanravoReactNativeControllerImpl.ReactEmitterImpl instance = new LanravoReactNativeControllerImpl.ReactEmitterImpl();
    // Passes the provider without calling get, so a missing context cannot make this factory fail.
    LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector.injectMReactContext(
        instance, mReactContextProvider);
    return instance;
  }

  public static LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory create(
      Provider<ReactContext> mReactContextProvider) {
    return new LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(mReactContextProvider);
  }

  /**
   * The returned emitter's mReactContext is still null. Calling emit on it throws
   * NullPointerException, which emit itself catches, so nothing is sent.
   */
  public static LanravoReactNativeControllerImpl.ReactEmitterImpl newReactEmitterImpl() {
    return new LanravoReactNativeControllerImpl.ReactEmitterImpl();
  }
}
