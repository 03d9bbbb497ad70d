/*
 * Registers ExtraDimensionsModule with React Native, handing it the activity given at
 * construction; it adds no view managers.
 */
package com.lanravo.react.packages;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.react.modules.ExtraDimensionsModule;

import java.util.Collections;
import java.util.List;

public class ExtraDimensionsPackage implements ReactPackage {

    /**
     * Passed to each module this package creates; when null, the module reads resources from the
     * React application context.
     */
    private final Activity mActivity;

    public ExtraDimensionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new ExtraDimensionsModule(reactContext, mActivity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
