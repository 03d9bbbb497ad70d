/*
 * Supplies React Native with the SDK's six native modules and its one view manager. Every call
 * builds new instances for the given React application context.
 */
package com.lanravo.react.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.ImageHelperModule;
import com.lanravo.react.modules.LanravoAPIManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.LoadingIndicatorModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.views.SpotlightMaskedViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the SDK's own native modules and view managers with React Native.
 */
public class LanravoReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns a fixed-size list of new instances. The ReactVersusManagerModule constructor
        // calls LanravoApplicationDelegate.getComponent() for injection, so the app component must
        // be available when this runs.
        return Arrays.<NativeModule>asList(
                new LanravoModule(reactContext),
                new ImageHelperModule(reactContext),
                new ReactStyleManagerModule(reactContext),
                new LanravoAPIManagerModule(reactContext),
                new LoadingIndicatorModule(reactContext),
                new ReactVersusManagerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // SpotlightMaskedViewManager is the only view manager, and singletonList makes the
        // returned list immutable.
        return Collections.<ViewManager>singletonList(new SpotlightMaskedViewManager());
    }
}
