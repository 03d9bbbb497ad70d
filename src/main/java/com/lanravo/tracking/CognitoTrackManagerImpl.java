/*
 * Builds analytics events by merging the caller's attributes with user, device, game, environment,
 * session and location values, then keeps them in a bounded in-memory queue and logs each one.
 * Session boundaries come from the lifecycle callbacks. onResumeSession() opens a session with a
 * random id and records a start event; onPauseSession() records a stop event with the session
 * length and closes it. Every public method except the single-argument trackEvent is synchronized
 * on the instance, and that overload forwards to a synchronized one. The queue and session fields
 * therefore change under one lock, and the nested trackEvent() calls reenter it.
 */
package com.lanravo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records analytics events with the session, user and device they belong to.
 * <p>
 * The AWS analytics servers cannot be reached from this build, so events are kept in a bounded
 * in-memory queue (see {@link #getTrackedEvents()}) and logged; nothing waits on delivery.
 */
public class CognitoTrackManagerImpl implements CognitoTrackManager {
    private static final String TAG = "CognitoTrackManager";
    /**
     * When the queue grows past this size the oldest event is dropped, so the 501st event pushes
     * out the first.
     */
    private static final int MAX_QUEUED_EVENTS = 500;
    static final String SESSION_START = "_session.start";
    static final String SESSION_STOP = "_session.stop";

    private final Context mContext;
    private final LocationUtils mLocationUtils;
    private final PreferencesManager.LanravoManager mLanravoPreferences;
    private final PreferencesManager.UserManager mUserPreferences;
    private final DeviceUtils mDeviceUtils;

    /**
     * Oldest first; guarded by the instance lock, like the session fields.
     */
    private final LinkedList<TrackedEvent> mEvents = new LinkedList<>();
    /**
     * Fetched on the first event and reused after that.
     */
    private String mDeviceId;
    /**
     * Null between a pause and the next resume, so events tracked in that gap carry a null
     * session_id.
     */
    private String mSessionId;
    private long mSessionStart;

    public CognitoTrackManagerImpl(Context context, LocationUtils locationUtils,
                                   PreferencesManager.LanravoManager lanravoPreferences,
                                   PreferencesManager.UserManager userPreferences,
                                   DeviceUtils deviceUtils) {
        mContext = context;
        mLocationUtils = locationUtils;
        mLanravoPreferences = lanravoPreferences;
        mUserPreferences = userPreferences;
        mDeviceUtils = deviceUtils;
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, null, null);
    }

    @Override
    public synchronized void trackEvent(String eventName, @Nullable Map<String, String> attributes,
                                        @Nullable Map<String, Double> metrics) {
        Map<String, String> allAttributes = new HashMap<>();
        if (attributes != null) {
            allAttributes.putAll(attributes);
        }
        User user = mUserPreferences.getUser();
        if (mDeviceId == null) {
            mDeviceId = mDeviceUtils.getDeviceId();
        }
        // The standard keys are written after the caller's attributes, so they overwrite any
        // caller values with the same names; HashMap accepts the null values some of them may
        // have.
        allAttributes.put("user_id", user == null ? null : user.getId());
        allAttributes.put("device_id", mDeviceId);
        allAttributes.put("game_id", LanravoPreferences.instance(mContext).getGameId());
        allAttributes.put("environment", mLanravoPreferences.getEnvironmentName());
        allAttributes.put("session_id", mSessionId);
        allAttributes.put("location", mLocationUtils.getLastLocation());

        TrackedEvent event = new TrackedEvent(eventName, allAttributes,
                metrics == null ? new HashMap<>() : new HashMap<>(metrics), System.currentTimeMillis());
        mEvents.add(event);
        if (mEvents.size() > MAX_QUEUED_EVENTS) {
            mEvents.removeFirst();
        }
        ContraUtils.log(TAG, "d", "trackEvent: " + eventName + " " + allAttributes + " " + event.metrics);
    }

    @Override
    public synchronized void onResumeSession() {
        if (mSessionId == null) {
            // The id is set before the start event is tracked, so that event carries the new
            // session_id; a second resume without a pause does nothing.
            mSessionId = UUID.randomUUID().toString();
            mSessionStart = System.currentTimeMillis();
            trackEvent(SESSION_START);
        }
    }

    @Override
    public synchronized void onPauseSession() {
        if (mSessionId != null) {
            Map<String, Double> metrics = new HashMap<>();
            // Wall-clock time since the resume: a session paused 90,000 ms after it was resumed
            // reports 90000.0.
            metrics.put("session_length_ms", (double) (System.currentTimeMillis() - mSessionStart));
            trackEvent(SESSION_STOP, null, metrics);
            // Cleared only after the stop event, so that event still carries the closing session's
            // id.
            mSessionId = null;
        }
    }

    /**
     * @return the events recorded so far, oldest first
     */
    @NonNull
    public synchronized List<TrackedEvent> getTrackedEvents() {
        // Returns a copy, so callers can iterate over it without the lock while new events keep
        // arriving.
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }

    public static final class TrackedEvent {
        public final String name;
        public final Map<String, String> attributes;
        public final Map<String, Double> metrics;
        public final long timestamp;

        TrackedEvent(String name, Map<String, String> attributes, Map<String, Double> metrics, long timestamp) {
            this.name = name;
            this.attributes = attributes;
            this.metrics = metrics;
            this.timestamp = timestamp;
        }
    }
}
