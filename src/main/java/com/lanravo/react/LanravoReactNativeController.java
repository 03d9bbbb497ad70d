/*
 * Declares the contract the app uses to drive a React Native instance: setting up the root view,
 * obtaining the ReactInstanceManager, refreshing OTA bundle, theme and image prefetch data,
 * forwarding activity results, and emitting events to JavaScript. It also holds the Dagger wiring
 * its implementation needs. That wiring is a subcomponent built from the application component
 * with a ControllerModule and the controller instance bound in, a module that binds ReactEmitter
 * to ReactEmitterImpl, and a custom scope. Scoped bindings live as long as one built Component, so
 * each new Component also yields a new emitter.
 */
package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Handles interaction with the lanravo-react-native library
 */
public interface LanravoReactNativeController extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoReactNativeController>,
        ReactInstanceManager.ReactInstanceEventListener {

    String OTA_DIR = "ota";

    void setupReactRootView(@Nullable Bundle options);

    void releaseStaleAssets();

    @NonNull String getThemeJsonString();

    boolean useDeveloperSupport();

    void updateOtaAndThemeOnBackground();

    @NonNull ReactInstanceManager getReactInstanceManager();

    void updatePayPalContext();

    void updateOtaPackageWithProgress(FileUpdateProgressReceiver progressReceiver);

    void updateThemeWithProgress(FileUpdateProgressReceiver progressReceiver);

    void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver progressReceiver);

    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);

    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);

    @NonNull LanravoReactNativeControllerImpl.Source getJsBundleSource();

    @NonNull LanravoReactNativeControllerImpl.Source getThemeSource();

    @NonNull String getOTAVersion();

    @Nullable String getImagePrefetchJsonString();

    /**
     *
     * @param launchData the updated launch data
     */
    void onLaunchDataUpdated(String launchData);

    void emit(String event);

    void emit(String event, boolean value);

    void emit(String event, String value);

    void emit(String event, ReadableMap value);

  /**
   * Module that provides dependencies with an instance of {@link LanravoReactNativeController}
   */
  @dagger.Module
  abstract class AbstractModule {

    /**
     * Scoped, so all requests for ReactEmitter within one Component share a single
     * ReactEmitterImpl.
     */
    @LanravoReactNativeScope
    @NonNull
    @Binds
    public abstract ReactEmitter bindReactEmitter(LanravoReactNativeControllerImpl.ReactEmitterImpl reactEmitter);
  }

  /**
   * Module that provides dependencies with LanravoReactNativeController specifics
   */
  @dagger.Module
  class ControllerModule {

    /**
     * Unscoped and nullable, so each request re-reads the bridge. Holders of a
     * Provider<ReactContext> therefore see the current context rather than the one present at
     * injection time.
     */
    @Provides
    @Nullable
    ReactContext provideReactContext(LanravoReactBridge bridge) {
        // Before the bridge has an instance manager there is no context, so null is provided
        // instead of throwing.
        if (bridge.mReactInstanceManager == null) {
            return null;
        } else {
            // Can still be null when the manager exists but its React context has not finished
            // initializing.
            return bridge.mReactInstanceManager.getCurrentReactContext();
        }
    }
  }

  /**
   * Package Local Dagger subcomponent to handle {@link #inject(LanravoReactNativeControllerImpl)}
   * calls to {@link LanravoReactNativeControllerImpl} for {@link LanravoApplicationDelegate.AppComponent}
   * and {@link ControllerModule}
   */
  @LanravoReactNativeScope
  @Subcomponent(modules = {ControllerModule.class, AbstractModule.class})
  interface Component {
    // Sets the implementation's @Inject fields. The scope on this Component ties the emitter's
    // lifetime to this Component object.
    void inject(LanravoReactNativeControllerImpl lanravoReactNativeController);

    @Subcomponent.Builder
    interface Builder {
      @BindsInstance
      Builder controllerModule(ControllerModule module);

      /**
       * Binds the given controller, so anything in this subcomponent that injects
       * LanravoReactNativeController receives that exact object.
       */
      @BindsInstance
      Builder lanravoReactNativeController(LanravoReactNativeController reactNativeController);

      Component build();
    }
  }

  /**
   * Indicates that the element is scoped to {@link LanravoReactNativeController}
   */
  @Scope
  @Retention(RetentionPolicy.RUNTIME)
  @Documented
  @interface LanravoReactNativeScope {}

  /**
   * Sends one named event with a single argument to JavaScript; args is null for events without a
   * payload.
   */
  interface ReactEmitter {
    void emit(String event, Object args);
  }
}
