/*
 * Broadcasts the badge count intent, naming the package and class of the app's launch activity,
 * and only logs a warning when the package has no launch activity.
 */
package com.lanravo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the launcher icon badge through the badge broadcast that launchers supporting badges listen to.
 */
public class ApplicationBadgeManager {

    private static final String TAG = "ApplicationBadgeManager";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setAppBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        // The launch activity's component is what identifies the icon to badge, so without it
        // there is nothing to send.
        if (launcher == null) {
            ContraUtils.log(TAG, "w", "No launcher activity, badge not set");
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0; for example, -3 becomes max(-3, 0) = 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
