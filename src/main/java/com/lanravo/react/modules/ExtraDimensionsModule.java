/*
 * Exposes the status bar height to React Native JS as a module constant. getConstants returns a
 * map with a single STATUS_BAR_HEIGHT entry. getStatusBarHeight fills that entry from the platform
 * dimension resource, reading resources from the supplied activity or, failing that, from the
 * React application context.
 */
package com.lanravo.react.modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives JS and the native screens the height of the system status bar, in pixels.
 */
@ReactModule(name = ExtraDimensionsModule.REACT_CLASS)
public class ExtraDimensionsModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "ExtraDimensions";
    private static final String STATUS_BAR_HEIGHT = "STATUS_BAR_HEIGHT";

    /**
     * May be null; getStatusBarHeight then uses the React application context instead.
     */
    private final Activity mActivity;

    public ExtraDimensionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(STATUS_BAR_HEIGHT, getStatusBarHeight());
        return constants;
    }

    private float getStatusBarHeight() {
        Context context = mActivity != null ? mActivity : getReactApplicationContext();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, so the height then falls
        // back to 0 instead of failing the lookup.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0f;
    }
}
