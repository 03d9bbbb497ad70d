// Stand-in for React Native's ReactRootView (no JS engine): a plain FrameLayout that attaches to its manager.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        // moduleName is ignored in this stub, unlike React Native, which uses it to pick the
        // JavaScript app to run.
        mReactInstanceManager = reactInstanceManager;
        mAppProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }
}
