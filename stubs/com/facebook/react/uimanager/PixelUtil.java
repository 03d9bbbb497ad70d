// Stand-in for React Native's PixelUtil (no JS engine): uses the system display density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {

    public static float toPixelFromDIP(double value) {
        return (float) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}
