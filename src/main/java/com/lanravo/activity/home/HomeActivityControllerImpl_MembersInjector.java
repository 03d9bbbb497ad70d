/*
 * Dagger MembersInjector that fills the injected mReactController field of
 * HomeActivityControllerImpl from a provider. Its static injectMReactController is also called by
 * the factory, so both paths assign the field the same way.
 */
package com.lanravo.activity.home;

import com.lanravo.react.LanravoReactNativeController;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeActivityControllerImpl_MembersInjector implements MembersInjector<HomeActivityControllerImpl> {
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  public HomeActivityControllerImpl_MembersInjector(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    this.mReactControllerProvider = mReactControllerProvider;
  }

  public static MembersInjector<HomeActivityControllerImpl> create(
      Provider<LanravoReactNativeController> mReactControllerProvider) {
    return new HomeActivityControllerImpl_MembersInjector(mReactControllerProvider);
  }

  @Override
  public void injectMembers(HomeActivityControllerImpl instance) {
    injectMReactController(instance, mReactControllerProvider.get());
  }

  // Takes an Object and casts it, so passing anything other than a HomeActivityControllerImpl
  // throws ClassCastException.
  public static void injectMReactController(Object instance,
      LanravoReactNativeController mReactController) {
    ((HomeActivityControllerImpl) instance).mReactController = mReactController;
  }
}
