/*
 * Static holder for attribution tracking state and counters, all read and written under the class
 * lock. Nothing shown sets the initialized flag to true. initTracker() therefore only logs a
 * warning, and each sendIdentityLinkEvent() counts an attempt, a skipped event and a skipped link,
 * then returns. The getters expose these counters for inspection.
 */
package com.lanravo.tracking;

import android.content.Context;

import com.lanravo.util.ContraUtils;

/**
 * Attribution tracking (Kochava). The Kochava SDK is not part of this build, so the tracker
 * never initializes: events are counted and skipped, and nothing is sent.
 */
public final class TrackManager {
    private static final String TAG = "TrackManager";

    /**
     * Stays false, so sKochavaId and sLastLinkedId remain null and sIdentityLinksMade remains
     * zero.
     */
    private static boolean sIsKochavaInitialized = false;
    private static String sKochavaId = null;
    private static int sEventsAttempted = 0;
    private static int sSkippedEvents = 0;
    private static int sIdentityLinksMade = 0;
    private static int sSkippedLinks = 0;
    private static String sLastLinkedId = null;

    private TrackManager() {
    }

    public static synchronized void initTracker(Context context) {
        if (!sIsKochavaInitialized) {
            ContraUtils.log(TAG, "w", "Kochava tracker is not available, attribution events are skipped");
        }
    }

    public static synchronized void sendIdentityLinkEvent(String userId) {
        // Counted before the check, so attempts always equal skipped events plus links made.
        sEventsAttempted++;
        if (!sIsKochavaInitialized) {
            sSkippedEvents++;
            sSkippedLinks++;
            return;
        }
        sIdentityLinksMade++;
        sLastLinkedId = userId;
    }

    public static synchronized boolean getIsKochavaInitialized() {
        return sIsKochavaInitialized;
    }

    public static synchronized String getKochavaID() {
        return sKochavaId;
    }

    public static synchronized int getEventsAttempted() {
        return sEventsAttempted;
    }

    public static synchronized int getSkippedEvents() {
        return sSkippedEvents;
    }

    public static synchronized int getIdentityLinksMade() {
        return sIdentityLinksMade;
    }

    public static synchronized int getSkippedLinks() {
        return sSkippedLinks;
    }

    public static synchronized String getLastLinkedId() {
        return sLastLinkedId;
    }
}
