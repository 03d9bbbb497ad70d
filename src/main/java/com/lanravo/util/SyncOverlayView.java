/*
 * Holds one overlay TextView in a static field. getInstance(activity, container) detaches any
 * previous overlay, builds a new one styled as small white monospace text on translucent black,
 * and adds it to the container's top-start corner. The static methods synchronize on the class
 * while reading or replacing that field. Sync analytics are collected into a SyncOverlayData
 * through its Builder, and updateOverlay formats one snapshot into ten lines of text.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Debug overlay drawn over a sync game that shows the live sync connection analytics. One
 * overlay exists at a time; it lets touches through to the game.
 */
public class SyncOverlayView extends TextView {

    /**
     * Shared by every static method and null whenever no overlay is attached.
     */
    private static SyncOverlayView sInstance;

    private SyncOverlayView(Context context) {
        super(context);
        // Alpha 160 of 255, about 63% opaque black.
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setTextColor(Color.WHITE);
        setTypeface(Typeface.MONOSPACE);
        // SP units, so the text follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // 6 dp converted to pixels; for example, a density of 2.75 gives 16.5, which rounds to 17.
        int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Creates the overlay and adds it on top of the given game container, replacing any
     * previous overlay.
     */
    public static synchronized SyncOverlayView getInstance(Activity activity, FrameLayout container) {
        // Clearing first keeps two overlays from staying attached; the previous one is removed
        // from whatever parent it had.
        clearInstance();
        sInstance = new SyncOverlayView(activity);
        // Wraps its text and sits in the top-start corner of the container, which is top-left in a
        // left-to-right layout.
        container.addView(sInstance, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        return sInstance;
    }

    /**
     * @return the current overlay, or null when none is shown.
     */
    public static synchronized SyncOverlayView getInstance() {
        // Returns null before the first overlay is created and after clearInstance, so callers
        // must check.
        return sInstance;
    }

    public static synchronized void clearInstance() {
        // The parent check tolerates an overlay that was already detached; the reference is
        // cleared either way.
        if (sInstance != null && sInstance.getParent() instanceof ViewGroup) {
            ((ViewGroup) sInstance.getParent()).removeView(sInstance);
        }
        sInstance = null;
    }

    public void updateOverlay(SyncOverlayData data) {
        // Locale.US fixes the decimal point, so 1.5 prints as "1.50" and never "1,50". %n inserts
        // the platform line separator, and %.2f rounds; for example, an avgDisconnectTime of 0.333
        // prints as "0.33 s".
        setText(String.format(Locale.US,
                "Server IP: %s%nSleep interval: %d ms%nTick rate: %d ms%nRound trip: %d ms%n"
                        + "Game data sent: %d%nMessages sent: %d%nDisconnects: %d%n"
                        + "Avg disconnect: %.2f s%nReconnect time left: %.2f s%nServer time: %.2f",
                data.serverIp, data.sleepInterval, data.lastTickRate, data.lastRoundTrip,
                data.totalGameDataSent, data.totalMessagesSent, data.numDisconnects,
                data.avgDisconnectTime, data.disconnectTimeLeft, data.serverTime));
    }

    /**
     * One snapshot of the sync analytics shown by the overlay.
     */
    public static class SyncOverlayData {
        /**
         * Fields a builder never sets keep their defaults, so a missing serverIp prints "null" and
         * missing numbers print 0.
         */
        private String serverIp;
        private int sleepInterval;
        private int lastTickRate;
        private int lastRoundTrip;
        private int totalGameDataSent;
        private int totalMessagesSent;
        private int numDisconnects;
        private double avgDisconnectTime;
        private double disconnectTimeLeft;
        private double serverTime;

        /**
         * Only the Builder can create a snapshot.
         */
        private SyncOverlayData() {
        }

        public static class Builder {
            /**
             * Each builder owns exactly one data object, and every setter writes into it.
             */
            private final SyncOverlayData mData = new SyncOverlayData();

            public static Builder getInstance() {
                // Returns a new builder on every call.
                return new Builder();
            }

            public Builder serverIp(String serverIp) {
                mData.serverIp = serverIp;
                return this;
            }

            public Builder sleepInterval(int sleepInterval) {
                mData.sleepInterval = sleepInterval;
                return this;
            }

            public Builder lastTickRate(int lastTickRate) {
                mData.lastTickRate = lastTickRate;
                return this;
            }

            public Builder lastRoundTrip(int lastRoundTrip) {
                mData.lastRoundTrip = lastRoundTrip;
                return this;
            }

            public Builder totalGameDataSent(int totalGameDataSent) {
                mData.totalGameDataSent = totalGameDataSent;
                return this;
            }

            public Builder totalMessagesSent(int totalMessagesSent) {
                mData.totalMessagesSent = totalMessagesSent;
                return this;
            }

            public Builder numDisconnects(int numDisconnects) {
                mData.numDisconnects = numDisconnects;
                return this;
            }

            public Builder avgDisconnectTime(double avgDisconnectTime) {
                mData.avgDisconnectTime = avgDisconnectTime;
                return this;
            }

            public Builder disconnectTimeLeft(double disconnectTimeLeft) {
                mData.disconnectTimeLeft = disconnectTimeLeft;
                return this;
            }

            public Builder serverTime(double serverTime) {
                mData.serverTime = serverTime;
                return this;
            }

            public SyncOverlayData create() {
                // Returns the builder's own object rather than a copy, so setters called on this
                // builder after create also change the returned snapshot.
                return mData;
            }
        }
    }
}
