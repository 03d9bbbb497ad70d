/*
 * Sets the only injected field of ReactEmitterImpl, mReactContext, to a Provider<ReactContext>
 * rather than a context. This happens both in injectMembers and in the static setter the emitter
 * factory calls. Holding the provider lets each emit ask for the context current at that moment
 * instead of the one present at injection.
 */
package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector
    implements MembersInjector<LanravoReactNativeControllerImpl.ReactEmitterImpl> {
  private final Provider<ReactContext> mReactContextProvider;

  public LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector(
      Provider<ReactContext> mReactContextProvider) {
    this.mReactContextProvider = mReactContextProvider;
  }

  public static MembersInjector<LanravoReactNativeControllerImpl.ReactEmitterImpl> create(
      Provider<ReactContext> mReactContextProvider) {
    return new LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector(
        mReactContextProvider);
  }

  @Override
  public void injectMembers(LanravoReactNativeControllerImpl.ReactEmitterImpl instance) {
    // No get call here, so injection cannot fail on a missing context. A null context only shows
    // up later, inside emit.
    instance.mReactContext = mReactContextProvider;
  }

  public static void injectMReactContext(
      LanravoReactNativeControllerImpl.ReactEmitterImpl instance, Provider<ReactContext> mReactContext) {
    instance.mReactContext = mReactContext;
  }
}
