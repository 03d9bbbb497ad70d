/*
 * Keeps a static set of activities that are between onActivityStarted and onActivityStopped or
 * onActivityDestroyed. isActivityStopped reports true when that set is empty. The JS side can
 * store the text for a sync notification, and sendLocalNotification posts it through the current
 * HomeActivity and then clears it.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanravo.activity.home.HomeActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks whether any activity of the app is started, so sync matchmaking can notify a user who
 * has left the app.
 */
public class ApplicationBackgroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities are keyed by System.identityHashCode, so the set counts instances without holding
     * references to them. Every add, remove and isEmpty call is synchronized on the set.
     */
    private static final Set<Integer> sStartedActivities = Collections.synchronizedSet(new HashSet<Integer>());
    private static String sSyncNotificationTitle;
    private static String sSyncNotificationBody;

    public static boolean isActivityStopped() {
        // Also true before any activity has started.
        return sStartedActivities.isEmpty();
    }

    public static void setSyncNotificationTitle(String title) {
        sSyncNotificationTitle = title;
    }

    public static void setSyncNotificationBody(String body) {
        sSyncNotificationBody = body;
    }

    /**
     * Posts the sync notification set by the JS side; it leads back to the Play tab.
     */
    public static void sendLocalNotification() {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // Without a title nothing is posted and the stored text is kept. The body alone may be
        // null.
        if (homeActivity == null || sSyncNotificationTitle == null) {
            return;
        }
        homeActivity.sendLocalNotification(sSyncNotificationTitle, sSyncNotificationBody);
        // Clearing after posting means each stored notification is sent once, until new text is
        // set.
        sSyncNotificationTitle = null;
        sSyncNotificationBody = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedActivities.add(System.identityHashCode(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities.remove(System.identityHashCode(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing on destroy as well covers an activity destroyed without a stop callback.
        // Removing a key that is already gone does nothing.
        sStartedActivities.remove(System.identityHashCode(activity));
    }
}
