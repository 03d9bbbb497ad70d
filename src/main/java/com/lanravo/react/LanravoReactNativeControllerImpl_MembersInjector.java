/*
 * Fills the four @Inject fields of a LanravoReactNativeControllerImpl from providers, either
 * together through injectMembers or one at a time through the static setters. Every field here
 * receives a resolved value rather than a provider. So the emitter the controller holds is fixed
 * at injection, while the React context behind that emitter is still looked up on each emit.
 */
package com.lanravo.react;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_MembersInjector
    implements MembersInjector<LanravoReactNativeControllerImpl> {
  private final Provider<LanravoReactBridge> mReactBridgeProvider;

  private final Provider<LanravoOTAPackage> mPackageProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers.
   */
  public LanravoReactNativeControllerImpl_MembersInjector(
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoOTAPackage> mPackageProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider) {
    this.mReactBridgeProvider = mReactBridgeProvider;
    this.mPackageProvider = mPackageProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mReactEmitterProvider = mReactEmitterProvider;
  }

  /**
   * Static counterpart of the constructor that returns the MembersInjector interface type.
   */
  public static MembersInjector<LanravoReactNativeControllerImpl> create(
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoOTAPackage> mPackageProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider) {
    return new LanravoReactNativeControllerImpl_MembersInjector(
        mReactBridgeProvider,
        mPackageProvider,
        mLanravoPreferencesProvider,
        mReactEmitterProvider);
  }

  @Override
  public void injectMembers(LanravoReactNativeControllerImpl instance) {
    // Each provider is called once per injection, in field order. A failure partway leaves the
    // remaining fields unassigned.
    instance.mReactBridge = mReactBridgeProvider.get();
    instance.mPackage = mPackageProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mReactEmitter = mReactEmitterProvider.get();
  }

  public static void injectMReactBridge(
      LanravoReactNativeControllerImpl instance, LanravoReactBridge mReactBridge) {
    instance.mReactBridge = mReactBridge;
  }

  /**
   * Typed Object and cast to LanravoOTAPackage. A value of another type throws ClassCastException
   * here, while null is accepted and stored.
   */
  public static void injectMPackage(LanravoReactNativeControllerImpl instance, Object mPackage) {
    instance.mPackage = (LanravoOTAPackage) mPackage;
  }

  public static void injectMLanravoPreferences(
      LanravoReactNativeControllerImpl instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  /**
   * Accepts the ReactEmitter interface, so any implementation can be stored, not only
   * ReactEmitterImpl.
   */
  public static void injectMReactEmitter(
      LanravoReactNativeControllerImpl instance, LanravoReactNativeController.ReactEmitter mReactEmitter) {
    instance.mReactEmitter = mReactEmitter;
  }
}
