// Stand-in for React Native's UIManagerModule (no JS engine): runs UI blocks on the UI thread.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;

/**
 * Runs each UI block at once on the UI thread, whereas React Native queues blocks per batch.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {

    private final NativeViewHierarchyManager mNativeViewHierarchyManager;

    public UIManagerModule(ReactApplicationContext reactContext, List<? extends View> rootViews) {
        super(reactContext);
        mNativeViewHierarchyManager = new NativeViewHierarchyManager(rootViews);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(final UIBlock block) {
        UiThreadUtil.runOnUiThread(() -> block.execute(mNativeViewHierarchyManager));
    }
}
