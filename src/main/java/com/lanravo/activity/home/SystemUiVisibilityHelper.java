/*
 * Passes the window's system UI visibility to React Native. A listener on the decor view emits
 * "onSystemUiVisibilityChange" with true only when the visibility equals SYSTEM_UI_FLAG_VISIBLE.
 * The initial setup emits false and switches the system bars to low-profile mode.
 */
package com.lanravo.activity.home;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.lanravo.react.LanravoReactNativeController;

class SystemUiVisibilityHelper {

    @VisibleForTesting
    static final String SYS_UI_VISIBILITY_CHANGE = "onSystemUiVisibilityChange";

    private SystemUiVisibilityHelper() {
        // Prevent new instances
    }

    static void setupSystemUiVisibilityListener(@NonNull Activity activity, @NonNull LanravoReactNativeController emitter) {
        activity.getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Tell React Native whether the system UI is visible.
                        if (HomeActivity.getHomeActivity() != null && HomeActivity.getHomeActivity().hasWindowFocus()) {
                            emitter.emit(SYS_UI_VISIBILITY_CHANGE, visibility == View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                });
    }

    static void setInitialUiVisibility(@NonNull Activity activity, @NonNull LanravoReactNativeController emitter) {
        // Sends false up front rather than waiting for the listener to report the low-profile
        // change made below.
        emitter.emit(SYS_UI_VISIBILITY_CHANGE, false);

        // Dim the system bars.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
