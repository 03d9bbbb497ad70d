/*
 * Reports a device as rooted when the build tags contain "test-keys" or when any path in a fixed
 * list of su locations exists.
 */
package com.lanravo.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/sbin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su"
    };

    /**
     * @return true if the device looks rooted (test-keys build or an su binary).
     */
    public static boolean isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        // Build.TAGS can be null, in which case only the file checks decide.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // The first path that exists ends the scan with true.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
