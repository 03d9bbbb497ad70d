/*
 * Dagger Factory that builds HomeActivityControllerImpl with its no-argument constructor and then
 * sets its React controller field through the members injector. Each call to get fetches a value
 * from the provider again.
 */
package com.lanravo.activity.home;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeActivityControllerImpl_Factory implements Factory<HomeActivityControllerImpl> {
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  public HomeActivityControllerImpl_Factory(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    this.mReactControllerProvider = mReactControllerProvider;
  }

  @Override
  public HomeActivityControllerImpl get() {
    // Construction and injection are separate steps because the controller is an injected field
    // rather than a constructor parameter; the field stays unset until the next line runs.
    HomeActivityControllerImpl instance = newHomeActivityControllerImpl();
    HomeActivityControllerImpl_MembersInjector.injectMReactController(instance, mReactControllerProvider.get());
    return instance;
  }

  public static HomeActivityControllerImpl_Factory create(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    return new HomeActivityControllerImpl_Factory(mReactControllerProvider);
  }

  public static HomeActivityControllerImpl newHomeActivityControllerImpl() {
    return new HomeActivityControllerImpl();
  }
}
