/*
 * Implements the controller mostly by delegation. View setup, developer support, and PayPal and
 * billing results go to the LanravoReactBridge. Asset updates, sources, versions and launch data
 * go to the LanravoOTAPackage, and events go to a scoped ReactEmitter. The four injected fields
 * are null until inject builds a subcomponent from the application component and injects this
 * object, so inject must come before any other call. Once React reports its context as
 * initialized, the controller emits a launch-data request to JavaScript.
 */
package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.PreferencesManager;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * This class interacts with the react-native library.
 * It handles bridging between native and JS code using react-native
 */
public class LanravoReactNativeControllerImpl implements LanravoReactNativeController {

  /**
   * Event name sent to JavaScript once the React context is ready; it carries no payload.
   */
  private static final String REQUEST_LAUNCH_DATA = "RequestLaunchData";

  @NonNull @Inject LanravoReactBridge mReactBridge;

  @NonNull @Inject LanravoOTAPackage mPackage;

  @NonNull @Inject PreferencesManager.LanravoManager mLanravoPreferences;

  @NonNull @Inject ReactEmitter mReactEmitter;

  /**
   * Holds the subcomponent built by inject; each inject call replaces it with a new one.
   */
  @VisibleForTesting LanravoReactNativeController.Component mControllerComponent;

  @LanravoReactNativeScope
  public static class ReactEmitterImpl implements ReactEmitter {

      /**
       * A Provider, not a context, so each emit fetches the context current at that moment through
       * ControllerModule.provideReactContext. That lookup may yield null.
       */
      @Nullable
      @Inject
      Provider<ReactContext> mReactContext;

    @Inject
    ReactEmitterImpl() {
    }

    @Override public void emit(String event, Object args) {
      // A null context, or a null provider, shows up as NullPointerException inside this block. It
      // is caught and printed, so the event is dropped and the caller does not crash. Example:
      // emitting before the bridge has an instance manager gets null from provideReactContext,
      // throws on getJSModule, and nothing reaches JavaScript.
      try {
        mReactContext.get()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, args);
      } catch (NullPointerException e) {
          e.printStackTrace();
      }
    }
  }

  /**
   * Where a JS bundle or theme was loaded from
   */
  public enum Source {
    LOCAL, ASSETS, RAW, OTA, NONE
  }

  @Override
  public void inject(LanravoApplicationDelegate.AppComponent component, LanravoReactNativeController lanravoController) {
    // Builds the subcomponent with the controller passed in, which need not be this object, plus a
    // new ControllerModule.
    mControllerComponent =
            component.lanravoReactNativeBuilder()
                    .lanravoReactNativeController(lanravoController)
                    .controllerModule(new LanravoReactNativeController.ControllerModule())
                    .build();
    // Only after this line are mReactBridge, mPackage, mLanravoPreferences and mReactEmitter set.
    // Any delegating method called earlier throws NullPointerException on a null field.
    mControllerComponent.inject(this);
  }

  @Override
  public void releaseStaleAssets() {
    mPackage.releaseStaleAssets();
  }

  @Override
  @NonNull
  public ReactInstanceManager getReactInstanceManager() {
    // Passes this as the instance event listener, which is how onReactContextInitialized gets
    // called. The bundle path is read before the authentication step below.
    ReactInstanceManager instanceManager =
        mReactBridge.getReactInstanceManager(mPackage.getJsBundlePath(), this);
    handleJsBundleFileAuthentication();
    return instanceManager;
  }

  private void handleJsBundleFileAuthentication() {
    // Outside the production environment this authentication step is skipped entirely.
    if (mLanravoPreferences.isProductionEnvironment()) {
      mPackage.handleJsBundleFileAuthentication();
    }
  }

  @Override
  public void onReactContextInitialized(ReactContext context) {
    // Uses the single-argument emit, so JavaScript receives RequestLaunchData with a null payload.
    emit(REQUEST_LAUNCH_DATA);
  }

  @Override
  public void setupReactRootView(@Nullable Bundle options) {
    mReactBridge.setupReactRootView(options);
  }

  @NonNull
  @Override
  public String getThemeJsonString() {
    return mPackage.getThemeJsonString();
  }

  @Override
  public boolean useDeveloperSupport() {
    return mReactBridge.useDeveloperSupport();
  }

  @Override
  public void updateOtaAndThemeOnBackground() {
    mPackage.updateOtaAndThemeOnBackground();
  }

  @Override
  public void updateOtaPackageWithProgress(FileUpdateProgressReceiver progressReceiver) {
    mPackage.updateOtaPackageWithProgress(progressReceiver);
  }

  @Override
  public void updateThemeWithProgress(FileUpdateProgressReceiver progressReceiver) {
    mPackage.updateThemeWithProgress(progressReceiver);
  }

  @Override
  public void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver progressReceiver) {
    mPackage.updateImagePrefetchListWithProgress(progressReceiver);
  }

  @Override
  public void updatePayPalContext() {
    mReactBridge.updatePayPalContext();
  }

  @Override
  public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
    mReactBridge.handlePayPalActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
    mReactBridge.onBillingPackageActivityResult(requestCode, resultCode, data);
  }

  @NonNull
  @Override
  public Source getJsBundleSource() {
    return mPackage.getJsBundleSource();
  }

  @NonNull
  @Override
  public Source getThemeSource() {
    return mPackage.getThemeSource();
  }

  @NonNull
  @Override
  public String getOTAVersion() {
    return mPackage.getOTAVersion();
  }

  @Nullable
  @Override
  public String getImagePrefetchJsonString() {
    return mPackage.getImagePrefetchJsonString();
  }

  @Override
  public void onLaunchDataUpdated(String launchData) {
    mPackage.onLaunchDataUpdated(launchData);
  }

  @Override
  public void emit(String event) {
    // Null stands for no payload; the other overloads pass their value through unchanged.
    mReactEmitter.emit(event, null);
  }

  @Override
  public void emit(String event, boolean value) {
    mReactEmitter.emit(event, value);
  }

  @Override
  public void emit(String event, String value) {
    mReactEmitter.emit(event, value);
  }

  @Override
  public void emit(String event, ReadableMap value) {
    mReactEmitter.emit(event, value);
  }
}
