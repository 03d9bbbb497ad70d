/*
 * Bridges a match's networking between the app and a native Yojimbo client reached over JNI, with
 * all state held in static fields. connectClient resets that state, resolves the player and
 * opponent ids from the match, and starts the native connection on a worker thread. A failed
 * connection or an unresolved player id takes the pregame-abort path instead. Native callbacks
 * arrive through the SyncDelegate methods and go to the registered LanravoSync delegate, or wait
 * in a FIFO queue of callables while no delegate exists or the game activity is paused; the queue
 * drains on resume or after registerSyncDelegate. Outgoing data passes through sendData, which
 * caps its size and counts it for analytics, and handleMatchCompleted then onMatchCompleted finish
 * the match, with a delayed disconnect as fallback.
 */
package com.lanravo.sync;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoSync;
import com.lanravo.UnitySyncDataWrapper;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.SyncOverlayView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * This class connects to the Yojimbo SDK and acts as the bridge between Lanravo.io and Yojimbo via JNI calls
 */
public class YojimboSyncBridge implements LanravoSync.SyncDelegate {
    private static final String TAG = "YOJIMBO_SYNC_BRIDGE";
    private static final String LANRAVO = "lanravo";
    private static final String CONNECTING = "Connecting...";

    // method names used for queued delegate calls
    private static final String ON_OPPONENT_HAS_LOST_CONNECTION = "onOpponentHasLostConnection";
    private static final String ON_OPPONENT_HAS_RECONNECTED = "onOpponentHasReconnected";
    private static final String ON_OPPONENT_HAS_LEFT_MATCH = "onOpponentHasLeftMatch";
    /**
     * These values are only compared with one another in callSyncDelegateMethod, so they need only
     * be distinct; their spelling does not have to match the delegate method names.
     */
    private static final String ON_CURRENT_PLAYER_HAS_LOST_CONNECTION = "on_current_player_has_lost_connection";
    private static final String ON_CURRENT_PLAYER_HAS_RECONNECTED = "on_current_player_has_reconnected";
    private static final String ON_CURRENT_PLAYER_HAS_LEFT_MATCH = "onCurrentPlayerHasLeftMatch";
    private static final String ON_DID_RECEIVE_DATA = "onDidReceiveData";
    private static final String ON_MATCH_COMPLETED = "onMatchCompleted";

    /**
     * Used as the Throwable message by the four-argument contraUtilsLog when its type argument is
     * 5.
     */
    private static final String ILLEGAL_ARGUMENT_EXCEPTION = "IllegalArgumentException";
    /**
     * Prefix for log lines written when a native callback arrives before any delegate is
     * registered.
     */
    private static final String PREGAME_LOG = "Game Not Yet Registered: ";

    /**
     * Ids are set to -1 by executePreConnectCleanup, and getLongPlayerId also returns -1 for an id
     * that does not parse; connectClient treats a player id still at -1 as a failed setup.
     */
    private static long mPlayerId;
    private static long mOpponentId;
    private static String mMatchId;
    /**
     * Set once by startMatch; until then, a departure on either side with no delegate triggers the
     * pregame abort instead of being queued.
     */
    private static boolean mDidStartMatch;
    /**
     * Mirrors the pause state last sent to native; while true, current-player connection and leave
     * callbacks are queued instead of delivered.
     */
    private static boolean mIsGameActivityPaused;
    /**
     * Set by both completion paths; it stops the overlay refresh loop and turns onActivityPaused
     * into a no-op.
     */
    private static boolean mPlayerHasSentMatchCompleted;
    /**
     * Main-looper handler, created lazily by handleMatchCompleted or startAnalytics and shared by
     * the analytics loops and the shutdown fallback.
     */
    private static Handler mHandler;
    /**
     * FIFO of deferred delegate calls; each entry captures a method-name constant and its
     * argument, and processQueuedData replays the entries once a delegate exists.
     */
    private static Queue<Callable> mDataQueue = new LinkedList<>();
    /**
     * Stored by handleMatchCompleted and run at most once by onMatchCompleted(boolean) when the
     * game activity is in the foreground.
     */
    private static Runnable mReportScoreRunnable;

    // Analytics
    private static final int MAX_DISCONNECT_TIME;
    /**
     * These four limits are final but are assigned in the static block below from client
     * properties, each falling back to a default when the lookup returns -1.
     */
    private static final int PREGAME_DISCONNECT_TIME;
    private static final int ANALYTICS_DELAY_MILLIS;
    private static final int MAX_DATA_LENGTH;
    private static final String MAX_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync_max_disconnection_millis";
    private static final String PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync.versus.pregameAbortTimeout.millis";
    private static final String ANALYTICS_INTERVAL_ATTRIBUTE_KEY = "sync_device_to_device_message_interval_millis";
    private static final String MAX_DATA_LENGTH_ATTRIBUTE_KEY = "sync_max_message_size";
    /**
     * Analytics switches are set for each connection by setAnalyticsStatus and read by
     * startAnalytics.
     */
    private static boolean mIsClientAPIAnalyticsEnabled;
    private static boolean mIsInternalAnalyticsEnabled;
    private static boolean mIsJNIBridgeAnalyticsEnabled;
    /**
     * Overlay figures are refreshed every 100 ms by the loop in startAnalytics;
     * resetMatchAnalyticsParams zeroes the counters when that loop starts.
     */
    private static long mTimeLeftForReconnectionMillis;
    private static double mAvgDisconnectTimeMillis;
    private static int mNumDisconnects;
    private static int mTickRateMillis;
    private static int mTotalGameDataSent;
    private static int mTotalMessagesSent;
    /**
     * Number of samples already folded into the running average by updateAverageLatency.
     */
    private static int mNumIterations;
    private static long mAvgMessageRoundTripLatencyMillis;
    private static long mMessageRoundTripLatencyMillis;
    /**
     * Send time of the last outgoing ping; the round trip is measured against it when the echo
     * with shouldForwardMessage=false comes back.
     */
    private static long mMessageCreatedTimeMillis;
    private static final String JNI_BRIDGE_ANALYTICS_MESSAGE = "jniBridgeAnalyticsMessage";
    private static final String SHOULD_FORWARD_MESSAGE = "shouldForwardMessage";
    /**
     * The ping loop reposts itself only while this is true; when it is false the runnable returns
     * without rescheduling, which ends the loop.
     */
    private static boolean mIsJNIBridgeAnalyticsFinished = true;
    static {
        // Example: a lookup of -1 for the max disconnection key leaves 30000 ms, while a stored
        // 45000 is used as is.
        int maxDisconnect = LanravoPreferences.getIntClientProperty(MAX_DISCONNECT_TIME_ATTRIBUTE_KEY);
        MAX_DISCONNECT_TIME = maxDisconnect == -1 ? 30000 : maxDisconnect;

        int pregameDisconnect = LanravoPreferences.getIntClientProperty(PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY);
        PREGAME_DISCONNECT_TIME = pregameDisconnect == -1 ? 15000 : pregameDisconnect;

        int delayMillis = LanravoPreferences.getIntClientProperty(ANALYTICS_INTERVAL_ATTRIBUTE_KEY);
        ANALYTICS_DELAY_MILLIS = delayMillis == -1 ? 1000 : delayMillis;

        int dataLength = LanravoPreferences.getIntClientProperty(MAX_DATA_LENGTH_ATTRIBUTE_KEY);
        // sendData rejects any payload longer than this, so with the default of 32768 a 32768-byte
        // array is sent and a 32769-byte array throws.
        MAX_DATA_LENGTH = dataLength == -1 ? 32768 : dataLength;
    }

    /**
     * Ping loop for JNI bridge latency: it stamps the send time, sends a lanravo-scheme message
     * asking the peer to echo it, and reposts itself on mHandler every ANALYTICS_DELAY_MILLIS.
     */
    private static Runnable mJNIBridgeAnalyticsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsJNIBridgeAnalyticsFinished) {
                return;
            }
            mMessageCreatedTimeMillis = new Date().getTime();
            sendJNIBridgeMessage(true);
            mHandler.postDelayed(this, ANALYTICS_DELAY_MILLIS);
        }
    };

    /**
     * Fallback posted 60 seconds after handleMatchCompleted; onMatchCompleted(boolean) removes it,
     * so it disconnects only if native completion never arrives.
     */
    private static Runnable mShutdownDefenseRunnable = new Runnable() {
        @Override
        public void run() {
            disconnectClient();
        }
    };

    // Called when client connects to the Yojimbo server
    public static void connectClient(final Match match, final Tournament tournament) {
        // Ids and flags are cleared first so values from a previous match cannot slip past the -1
        // check below.
        executePreConnectCleanup();

        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());
        set_yojimbo_logging_enabled(lanravoPreferences.getYojimboLoggingStatus());
        setAnalyticsStatus();

        // The dialog stays up until startMatch or handlePregameAbort dismisses it.
        ProgressModalDialog.show(CONNECTING, HomeActivity.getHomeActivity().getSupportFragmentManager());
        assignGlobalPlayerIdFields(match);

        // The id is still -1 when the match is null, has fewer than two players, does not include
        // the current user, or holds an id that does not parse; the match is then aborted before
        // any native call.
        if (mPlayerId == -1) {
            handlePregameAbort(true);
            return;
        }

        // Drops callbacks still queued from a previous session so they cannot be replayed into
        // this match.
        if (mDataQueue != null) {
            mDataQueue.clear();
        }

        String connectToken = match.getConnectToken();

        // An empty token is passed to native as null, the same as no token.
        if (connectToken != null && connectToken.equals("")) {
            connectToken = null;
        }

        String localIPAddress = lanravoPreferences.getLocalSyncServerIp();
        // The local server address is used only when the preference enables it and the address is
        // non-empty; otherwise native receives null.
        if (!lanravoPreferences.useLocalSyncServer() || "".equals(localIPAddress)) {
            localIPAddress = null;
        }

        // Copied into final locals so the worker thread's anonymous Runnable can capture them.
        final String ipAddress = localIPAddress;
        final String matchToken = connectToken;

        // connect_client runs on a new thread so the main thread is not held while the connection
        // is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //  prepare a looper for this connection thread
                Looper.prepare();

                // A false return from native leads to the forced pregame abort.
                if (!connect_client(matchToken, match.getMatchmakerMatchId(), String.valueOf(mPlayerId),
                        tournament.getMaxPlayers(), PREGAME_DISCONNECT_TIME, MAX_DISCONNECT_TIME, ipAddress)) {
                    contraUtilsLog(TAG, "e", "connect_client failed");
                    handlePregameAbort(true);
                }
            }
        }).start();
    }

    /**
     * Resets only the per-match ids and flags; the analytics counters are reset separately when
     * startAnalytics begins its overlay loop.
     */
    private static void executePreConnectCleanup() {
        mOpponentId = -1;
        mPlayerId = -1;
        mDidStartMatch = false;
        mPlayerHasSentMatchCompleted = false;
        mIsGameActivityPaused = false;
        mMessageCreatedTimeMillis = 0;
        mMessageRoundTripLatencyMillis = 0;
        mTickRateMillis = 0;
        mIsJNIBridgeAnalyticsFinished = true;
    }

    /**
     * Maps the stored status code to the analytics switches: -1 enables all three, 1 only client
     * API, 2 only internal, 3 only the JNI bridge ping; any other code leaves internal and client
     * API off.
     */
    private static void setAnalyticsStatus() {
        mIsInternalAnalyticsEnabled = false;
        mIsClientAPIAnalyticsEnabled = false;
        switch (LanravoPreferences.instance().getSyncAnalyticsStatus()) {
            case -1:
                mIsInternalAnalyticsEnabled = true;
                mIsClientAPIAnalyticsEnabled = true;
                mIsJNIBridgeAnalyticsEnabled = true;
                break;
            case 1:
                mIsClientAPIAnalyticsEnabled = true;
                break;
            case 2:
                mIsInternalAnalyticsEnabled = true;
                break;
            case 3:
                mIsJNIBridgeAnalyticsEnabled = true;
                break;
        }
    }

    // disconnects the client from the Yojimbo server
    public static void disconnectClient() {
        // The native disconnect comes first, then the delegate registration is cleared so later
        // native callbacks are dropped or queued, and then any queued callbacks are discarded.
        disconnect_client();
        LanravoSync.registerSyncDelegate(null, null);

        // Clear out the queue
        if (mDataQueue != null) {
            mDataQueue.clear();
        }
    }

    // Assigns playerId, opponentId, and matchId to their global fields so that they can be cached for ending the match
    private static void assignGlobalPlayerIdFields(Match match) {
        // A null match leaves the ids at -1, which connectClient handles as an abort.
        if (match == null) {
            return;
        }
        List<Player> players = match.getPlayers();
        if (players != null && players.size() >= 2) {
            for (Player player : players) {
                // Every player whose user id differs from the current user overwrites mOpponentId,
                // so with more than two players the last such player in the list wins.
                if (player.getUserId().equals(LanravoPreferences.instance().getCurrentUserId())) {
                    mPlayerId = getLongPlayerId(player.getId());
                } else {
                    mOpponentId = getLongPlayerId(player.getId());
                }
            }
            // The match id is cached only when at least two players are listed.
            mMatchId = match.getId();
        }
    }

    // Gracefully aborts a pregame match when either player leaves or a disconnect occurs
    private static void handlePregameAbort(boolean forceAbort) {
        // Marks the current tournament's sync as completed before either outcome.
        setSyncCompleted();
        // tells the home activity that we are connected to the match
        LanravoModule.didConnectToMatch();

        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // Without a home activity nothing is reported or aborted, and the client is not
        // disconnected on this path.
        if (homeActivity == null) {
            return;
        }

        // When the abort is not forced, a non-zero reconnect time still left for the current
        // player takes the branch logged as the opponent reaching max disconnect and reports a
        // score of 1. A forced abort, or zero time left, aborts the match as a sync connection
        // failure.
        if (!forceAbort && getTimeLeftForReconnection(mPlayerId) != 0) {
            contraUtilsLog(TAG, "d", "handlePregameAbort: max_disconnect reached for opponent");
            Lanravo.reportScore(homeActivity, new BigDecimal(1));
        } else {
            contraUtilsLog(TAG, "d", "handlePregameAbort: " + (forceAbort ? "forceAbort" : "max_disconnect reached for current client"));
            AbortObserver.getInstance().setAbnormalAbortType(AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
            Lanravo.abortMatch(homeActivity);
        }

        // Disconnect client and dismiss the progress indicator
        disconnectClient();
        ProgressModalDialog.dismiss(homeActivity.getSupportFragmentManager());
    }

    /**
     * Returns -1 for an id that does not parse as a long, the same sentinel that connectClient
     * checks for.
     */
    private static long getLongPlayerId(String playerId) {
        try {
            return Long.parseLong(playerId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /* GAME TO ENGINE SDK METHODS */

    // Tells Yojimbo that match is completed and will clean up client
    public static void handleMatchCompleted(Runnable reportScoreRunnable) {
        // Setting this before onActivityResumed keeps later pauses from reaching native and stops
        // the overlay loop.
        mPlayerHasSentMatchCompleted = true;
        // Unpauses native and drains queued callbacks so nothing is left pending when completion
        // is sent.
        onActivityResumed();

        YojimboSyncBridge.mReportScoreRunnable = reportScoreRunnable;

        send_match_completed();

        // Stop polling Yojimbo for internal analytics
        stop_analytics();

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Disconnects after 60 seconds unless onMatchCompleted(boolean) cancels it first.
        mHandler.postDelayed(mShutdownDefenseRunnable, 60000);
    }

    // Starts the game if it hasn't already started
    private static void startMatch() {
        final HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // The mDidStartMatch guard allows startup at most once per connection; only
        // executePreConnectCleanup resets it.
        if (!mDidStartMatch && homeActivity != null) {
            mDidStartMatch = true;
            AbortObserver.getInstance().didStartMatch();

            // tells the home activity that we are connected and starting the match
            LanravoModule.didConnectToMatch();

            LanravoBaseActivity.setSyncMatchInProgress();

            ProgressModalDialog.dismiss(homeActivity.getSupportFragmentManager());
            GameUtils.startGame(homeActivity);
        }
    }

    /* END GAME TO ENGINE SDK BRIDGE METHODS */

    /* ANALYTICS METHODS */

    // This method will start internal SDK analytics (using native C methods) and/or send internal analytics to the developer (using the client API)
    public static void startAnalytics() {
        // Native analytics receives the delay whenever client API analytics is on, and runs
        // internal-only with a delay of 0. When none of the three switches is on, nothing is
        // started.
        if (mIsInternalAnalyticsEnabled && mIsClientAPIAnalyticsEnabled) {
            start_internal_thread_analytics(true, ANALYTICS_DELAY_MILLIS);
        } else if (mIsClientAPIAnalyticsEnabled) {
            start_internal_thread_analytics(false, ANALYTICS_DELAY_MILLIS);
        } else if (mIsInternalAnalyticsEnabled) {
            start_internal_thread_analytics(true, 0);
        } else if (!mIsJNIBridgeAnalyticsEnabled) {
            return;
        }

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (mIsJNIBridgeAnalyticsEnabled) {
            // Starts the ping loop immediately; from then on it reposts itself.
            mHandler.post(mJNIBridgeAnalyticsRunnable);
        }

        // Counters are zeroed before the first overlay tick reads them.
        resetMatchAnalyticsParams();
        final SyncOverlayView syncOverlay = SyncOverlayView.getInstance();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once the overlay is absent or completion has been sent, the runnable is not
                // reposted, so the loop ends for good.
                if (syncOverlay == null || mPlayerHasSentMatchCompleted) {
                    return;
                }

                // Locking on the overlay instance serializes this snapshot with any other code
                // that synchronizes on the same object.
                synchronized (syncOverlay) {
                    mTimeLeftForReconnectionMillis = getTimeLeftForReconnection(getCurrentPlayerId());
                    // Average disconnect time is the reconnect budget already used divided by the
                    // disconnect count. With a 30000 ms budget, 24000 ms left and 2 disconnects,
                    // this is (30000 - 24000) / 2 = 3000 ms. The division is integer because the
                    // remaining time is a long.
                    mAvgDisconnectTimeMillis = mNumDisconnects == 0 ? 0 :
                            (MAX_DISCONNECT_TIME - mTimeLeftForReconnectionMillis)/mNumDisconnects;
                    SyncOverlayView.SyncOverlayData data = SyncOverlayView.SyncOverlayData.Builder.getInstance()
                            .serverIp(getServerIPType())
                            .sleepInterval(getSleepInterval())
                            .lastTickRate(getTickRate())
                            .lastRoundTrip((int)getLastRoundTrip())
                            .totalGameDataSent(getTotalGameDataSent())
                            .totalMessagesSent(getTotalMessagesSent())
                            .numDisconnects(getNumDisconnects())
                            .avgDisconnectTime(getAvgDisconnectTimeInSeconds())
                            .disconnectTimeLeft(getDisconnectTimeLeftInSeconds())
                            .serverTime(getServerTime())
                            .create();

                    syncOverlay.updateOverlay(data);

                    // Each 100 ms tick folds the current round-trip value into the average and
                    // then zeroes it, so a tick with no new echo contributes 0.
                    updateAverageLatency();
                    resetAnalyticsLatency();
                    mHandler.postDelayed(this, 100);
                }
            }
        });
    }

    private static void resetAnalyticsLatency() {
        mMessageRoundTripLatencyMillis = 0;
        mTickRateMillis = 0;
    }

    /**
     * Running mean over ticks: with an average of 100, 3 earlier samples and a new value of 140,
     * it computes (100 * 3 + 140) / 4 = 110 and moves the count to 4. Long division truncates any
     * remainder.
     */
    private static void updateAverageLatency() {
        mAvgMessageRoundTripLatencyMillis *= mNumIterations;
        mAvgMessageRoundTripLatencyMillis += mMessageRoundTripLatencyMillis;
        mAvgMessageRoundTripLatencyMillis /= (mNumIterations + 1);
        mNumIterations++;
    }

    private static void resetMatchAnalyticsParams() {
        mNumIterations = 0;
        mNumDisconnects = 0;
        mTotalGameDataSent = 0;
        mTotalMessagesSent = 0;
        mAvgMessageRoundTripLatencyMillis = 0;
    }

    /**
     * These setters feed the overlay loop, which reads both values and then zeroes them on every
     * tick.
     */
    public static void setTickRateMillis(int tickRate) {
        mTickRateMillis = tickRate;
    }

    public static void setMessageRoundTripLatencyMillis(long millis) {
        mMessageRoundTripLatencyMillis = millis;
    }

    /**
     * Pauses are forwarded to native only between match start and completion.
     */
    public static void onActivityPaused() {
        if (mDidStartMatch && !mPlayerHasSentMatchCompleted) {
            mIsGameActivityPaused = true;
            set_game_activity_paused(mIsGameActivityPaused);
        }
    }

    /**
     * Once the match has started, a resume always unpauses native and then replays callbacks
     * queued while paused, in arrival order.
     */
    public static void onActivityResumed() {
        if (mDidStartMatch) {
            mIsGameActivityPaused = false;
            set_game_activity_paused(mIsGameActivityPaused);

            processQueuedData();
        }
    }

    // Logs a debug message through ContraUtils under the bridge tag
    private static void contraUtilsLog(String message) {
        contraUtilsLog(TAG, "d", message);
    }

    private static void contraUtilsLog(String tag, String level, String message) {
        ContraUtils.log(tag, level, message);
    }

    /**
     * Attaches a Throwable whose message is the exception name for type 5 and empty otherwise, so
     * the log entry carries a stack trace.
     */
    private static void contraUtilsLog(String tag, String level, int type, String message) {
        String exception = type == 5 ? ILLEGAL_ARGUMENT_EXCEPTION : "";
        ContraUtils.log(tag, level, new Throwable(exception), message);
    }

    /* END ANALYTICS METHODS */

    /* CLIENT TO ENGINE SDK METHODS (LANRAVO WRAPPER METHODS) */

    public static boolean isMatchCompleted() {
        return is_match_completed();
    }

    /**
     * <p>Calling this method will send {@param data} to all connected players over the Yojimbo server.</p>
     *
     * <p>Players must be running the same version of the client game code so that data sent can
     * be properly parsed upon receipt.</p>
     *
     * @param data Data to be sent to all players of the match and to be received via
     *             {@link com.lanravo.LanravoSync.SyncDelegate#onDidReceiveData(byte[])}
     *
     * @throws IllegalArgumentException if the length of data passed exceeds {@link #MAX_DATA_LENGTH}
     */
    public static void sendData(@NonNull byte[] data) {
        if (data.length > MAX_DATA_LENGTH) {
            throw new IllegalArgumentException("LanravoException: sendData failed: passed data " +
                    "exceeded MAX_DATA_LENGTH ("+MAX_DATA_LENGTH+")");
        }
        // updates internal analytics
        mTotalGameDataSent += data.length;
        mTotalMessagesSent++;
        send_game_data(data, data.length);
    }

    // Returns the number of connected players
    public static int getConnectedPlayerCount() {
        return get_connected_player_count();
    }

    public static long getCurrentPlayerId() {
        return mPlayerId;
    }

    public static long getOpponentPlayerId() {
        return mOpponentId;
    }

    public static String getMatchId() {  return mMatchId; }

    // Returns the server's game timer time
    public static double getServerTime() {
        return get_server_time();
    }

    /**
     * handlePregameAbort treats a native result of 0 as the reconnect budget being used up.
     */
    public static long getTimeLeftForReconnection(long playerId) { return get_remaining_reconnect_time(playerId); }

    /* END CLIENT TO ENGINE SDK METHODS */

    /* ENGINE TO CLIENT SDK METHODS (SDK CALLING LANRAVO WRAPPER METHODS) */

    @Override
    public void onOpponentHasLostConnection(long playerId) {
        // Lost and reconnected notices for the opponent are logged and dropped, not queued, when
        // no delegate is registered.
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onOpponentHasLostConnection dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasLostConnection(playerId);
        }
    }

    @Override
    public void onOpponentHasReconnected(long playerId) {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onOpponentHasReconnected dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasReconnected(playerId);
        }
    }

    // Aborts the match if the player hasn't started the game when their opponent leaves
    @Override
    public void onOpponentHasLeftMatch(long playerId) {
        // Sync is marked completed before branching, whatever path follows.
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            // Before the match starts, with no delegate, the pregame abort runs. After the start
            // the event is queued with the boxed id, which is what lets the Long check in
            // callSyncDelegateMethod pass on replay.
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
            } else if (LanravoSync.getDelegate() == null) {
                addCallableToQueue(ON_OPPONENT_HAS_LEFT_MATCH, playerId);
            } else {
                LanravoSync.getDelegate().onOpponentHasLeftMatch(playerId);
            }
        }
    }

    @Override
    public void onCurrentPlayerHasLostConnection() {
        // The disconnect is counted before the delegate check, so it adds to the overlay and
        // analytics totals even when the callback itself is dropped.
        mNumDisconnects++;

        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onCurrentPlayerHasLostConnection dropped");
                return;
            }

            // While paused the callback is queued, and onActivityResumed replays it.
            if (mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LOST_CONNECTION);
            } else {
                LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
            }
        }
    }

    @Override
    public void onCurrentPlayerHasReconnected() {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onCurrentPlayerHasReconnected dropped");
                return;
            }

            if (mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_RECONNECTED);
            } else {
                LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
            }
        }
    }

    // Aborts the match if their match has yet to register
    @Override
    public void onCurrentPlayerHasLeftMatch() {
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            // Queued when no delegate exists or the activity is paused; the replay goes through
            // onPlayerWillBeAborted, the same as the direct path.
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
            } else if (LanravoSync.getDelegate() == null || mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LEFT_MATCH);
            } else {
                onPlayerWillBeAborted();
            }
        }
    }

    @Override
    public void onDidReceiveData(@NonNull byte[] data) {
        // Decoded with the platform default charset only to test for the internal URI scheme; game
        // payloads are forwarded as the original bytes.
        String messageFromByteData = new String(data);
        // Internal messages are consumed here and never reach the delegate.
        if (isLanravoInternal(messageFromByteData)) {
            parseInternalOptions(messageFromByteData);
            return;
        }
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                addCallableToQueue(ON_DID_RECEIVE_DATA, data);
            } else if (LanravoSync.getDelegate() instanceof LanravoSync.UnitySyncDelegate) {
                handleUnityDidReceiveData(data);
            } else {
                LanravoSync.getDelegate().onDidReceiveData(data);
            }
        }
    }

    private static boolean isLanravoInternal(String message) {
        Uri uri = Uri.parse(message);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return !(scheme == null || !scheme.equalsIgnoreCase(LANRAVO));
    }

    /**
     * Collects every query parameter into a map keyed by name, then dispatches on the URI host.
     */
    private static void parseInternalOptions(String message) {
        Uri uri = Uri.parse(message);
        String host = uri.getHost();
        Set<String> parameters = uri.getQueryParameterNames();
        HashMap<String, String> keyValues = new HashMap<>();
        for (String name : parameters) {
            keyValues.put(name, uri.getQueryParameter(name));
        }
        handleInternalOptions(host, keyValues);
    }

    /**
     * Echo protocol for the latency ping: a message with shouldForwardMessage=true is answered
     * with one set to false, and receiving the false one sets the round trip from the stored send
     * time. A message without the key, or with any other host, is ignored.
     */
    private static void handleInternalOptions(@NonNull String host, @NonNull HashMap<String, String> keyValues) {
        switch (host) {
            case JNI_BRIDGE_ANALYTICS_MESSAGE:
                if (!keyValues.containsKey(SHOULD_FORWARD_MESSAGE)) {
                    return;
                }
                boolean shouldForwardMessage = keyValues.get(SHOULD_FORWARD_MESSAGE).equalsIgnoreCase("true");
                contraUtilsLog("LANRAVO_INTERNAL " + JNI_BRIDGE_ANALYTICS_MESSAGE + ": " + shouldForwardMessage);
                if (shouldForwardMessage) {
                    sendJNIBridgeMessage(false);
                } else {
                    mMessageRoundTripLatencyMillis = new Date().getTime() - mMessageCreatedTimeMillis;
                }
                break;
        }
    }

    /**
     * Subtracts the message's size and one message before sendData adds them back, so pings leave
     * the game data and message totals unchanged while still passing the MAX_DATA_LENGTH check.
     */
    private static void sendJNIBridgeMessage(boolean shouldForwardMessage) {
        String message = "lanravo://" + JNI_BRIDGE_ANALYTICS_MESSAGE + "?" + SHOULD_FORWARD_MESSAGE + "=" + shouldForwardMessage;
        byte[] messageBytes = message.getBytes();
        mTotalGameDataSent -= messageBytes.length;
        mTotalMessagesSent--;
        sendData(messageBytes);
    }

    /**
     * The delegate is read again when the posted runnable runs, since it may have been cleared
     * after posting. In that case the raw bytes are queued and later replayed through the byte[]
     * onDidReceiveData.
     */
    private void handleUnityDidReceiveData(@NonNull final byte[] data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (LanravoSync.getDelegate() == null) {
                    addCallableToQueue(ON_DID_RECEIVE_DATA, data);
                } else {
                    ((LanravoSync.UnitySyncDelegate) LanravoSync.getDelegate()).onDidReceiveData(new UnitySyncDataWrapper(data));
                }
            }
        });
    }

    /**
     * Records a timeout abort type before telling the delegate that the current player left; a
     * delegate must be registered when this runs.
     */
    private void onPlayerWillBeAborted() {
        AbortObserver
                .getInstance()
                .setAbnormalAbortType(AbortSentinelFile.MatchAbortType.TIMEOUT_ABORT);
        LanravoSync.getDelegate().onCurrentPlayerHasLeftMatch();
    }

    public void onMatchCompleted(boolean gameActivityIsForeground) {
        // Also blocks any later onActivityPaused from reaching native and ends the overlay loop.
        mPlayerHasSentMatchCompleted = true;
        LanravoBaseActivity.cleanupSyncMatchState();
        setSyncCompleted();

        if (mHandler != null) {
            // Cancels the shutdown fallback so the client is not disconnected again after
            // completion.
            mHandler.removeCallbacks(mShutdownDefenseRunnable);
        }

        // Hand the completion to the sync delegate
        if (!gameActivityIsForeground) {
            // When the game activity is not in front, the stored report-score runnable stays in
            // place and completion goes to the delegate or the queue.
            onMatchCompleted();
            return;
        }

        // Otherwise run the pending report score runnable once
        if (mReportScoreRunnable != null) {
            mReportScoreRunnable.run();
            // Cleared after running so a second call cannot report the score twice.
            mReportScoreRunnable = null;
        }
    }

    /**
     * Does nothing when there is no current tournament.
     */
    private static void setSyncCompleted() {
        Tournament tournament = LanravoContext.getCurrentTournament();
        if (tournament != null) {
            tournament.setSyncCompleted();
        }
    }

    @Override
    public void onMatchCompleted() {
        synchronized (LanravoSync.class) {
            // sendSyncAnalytics runs only on the direct path below; the queued replay calls the
            // delegate's onMatchCompleted on its own.
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onMatchCompleted queued");
                addCallableToQueue(ON_MATCH_COMPLETED);
            } else {
                sendSyncAnalytics();
                LanravoSync.getDelegate().onMatchCompleted();
            }
        }
    }

    // Queues sync callbacks until a delegate has registered.
    private void addCallableToQueue(final String methodName) {
        // Captures only the method name, so this overload fits the callbacks that take no
        // argument; the typed cases in callSyncDelegateMethod need the data overload.
        mDataQueue.add(new Callable() {
            public Object call() throws Exception {
                callSyncDelegateMethod(methodName, null);
                return null;
            }
        });
    }

    private void addCallableToQueue(final String methodName, final Object data) {
        mDataQueue.add(new Callable() {
            public Object call() throws Exception {
                callSyncDelegateMethod(methodName, data);
                return null;
            }
        });
    }

    /**
     * Replays a queued call by name. Cases that expect a Long or byte[] do nothing when the stored
     * data has another type, unknown names are ignored, and the current-player-left case records
     * the timeout abort type first. A delegate must be registered before this runs.
     */
    private void callSyncDelegateMethod(String method, Object data) {
        switch (method) {
            case ON_OPPONENT_HAS_LOST_CONNECTION:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLostConnection((Long) data);
                }
                break;
            case ON_OPPONENT_HAS_RECONNECTED:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasReconnected((Long) data);
                }
                break;
            case ON_OPPONENT_HAS_LEFT_MATCH:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLeftMatch((Long) data);
                }
                break;
            case ON_CURRENT_PLAYER_HAS_LOST_CONNECTION:
                LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
                break;
            case ON_CURRENT_PLAYER_HAS_RECONNECTED:
                LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
                break;
            case ON_CURRENT_PLAYER_HAS_LEFT_MATCH:
                onPlayerWillBeAborted();
                break;
            case ON_DID_RECEIVE_DATA:
                if (data instanceof byte[]) {
                    LanravoSync.getDelegate().onDidReceiveData((byte[]) data);
                }
                break;
            case ON_MATCH_COMPLETED:
                LanravoSync.getDelegate().onMatchCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * The activity is only null-checked; the drain itself delivers nothing unless LanravoSync
     * holds a delegate when the 500 ms delay ends.
     */
    public static void registerSyncDelegate(final Activity activity) {
        if(activity == null) {
            return;
        }
        //  Process queued data on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run() {
                processQueuedData();
            }
        }, 500);
    }

    private static void processQueuedData() {
        // Without a delegate the queue is left intact for a later attempt.
        if (LanravoSync.getDelegate() == null) {
            // no delegate to deliver to yet
            return;
        }
        // Process callables in queue
        while(!mDataQueue.isEmpty()) {
            // Each callable is removed before it runs and its exception is caught and printed, so
            // one failing call is neither repeated nor able to stop the rest.
            try {
                mDataQueue.remove().call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Wrapper method to return readable server IP type when connected
    public static String getServerIPType() {
        // A native address type of 2 maps to IPv6; every other value reports IPv4.
        return get_client_address_type() == 2 ? "IPv6" : "IPv4";
    }

    // Wrapper method to return the initial Yojimbo analytics sleep interval between thread loop executions
    public static int getSleepInterval() {
        return get_exchange_interval();
    }

    public static int getTickRate() {
        return mTickRateMillis;
    }

    public static long getLastRoundTrip() {
        return mMessageRoundTripLatencyMillis;
    }

    public static int getTotalGameDataSent() {
        return mTotalGameDataSent;
    }

    public static int getTotalMessagesSent() {
        return mTotalMessagesSent;
    }

    public static int getNumDisconnects() {
        return mNumDisconnects;
    }

    /**
     * This divides a double, so 3500 ms gives 3.5.
     */
    public static double getAvgDisconnectTimeInSeconds() {
        return mAvgDisconnectTimeMillis / 1000;
    }

    public static long getAvgMessageRoundTripLatencyMillis() {
        return mAvgMessageRoundTripLatencyMillis;
    }

    public static double getDisconnectTimeLeftInSeconds() {
        // The long is divided as an integer before widening, so the fraction is lost: 24500 ms
        // gives 24.0, not 24.5.
        return mTimeLeftForReconnectionMillis / 1000;
    }

    private void sendSyncAnalytics() {
        HashMap<String, String> stringAttributes = new HashMap<>();
        HashMap<String, Double> doubleAttributes = new HashMap<>();
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());

        // Expects a "latitude,longitude" string; with no last location both values stay 0.
        String latitudeLongitude = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        String[] locationValues;
        float latitude = 0;
        float longitude = 0;

        if (latitudeLongitude != null) {
            locationValues = latitudeLongitude.split(",");
            latitude = Float.parseFloat(locationValues[0]);
            longitude = Float.parseFloat(locationValues[1]);
        }

        // The configured local server address is reported even when the connection did not use the
        // local server.
        stringAttributes.put("serverIPAddress", lanravoPreferences.getLocalSyncServerIp());
        stringAttributes.put("serverIPType", getServerIPType());
        stringAttributes.put("matchID", getMatchId());
        doubleAttributes.put("avgDisconnectTimeSeconds", getAvgDisconnectTimeInSeconds());
        doubleAttributes.put("avgRoundTripLatencyMilliseconds", (double)getAvgMessageRoundTripLatencyMillis());
        doubleAttributes.put("totalDisconnects", (double) getNumDisconnects());
        doubleAttributes.put("totalGameDataSent", (double)getTotalGameDataSent());
        doubleAttributes.put("totalMessagesSent", (double)getTotalMessagesSent());
        // Player ids are sent as doubles, with -1 for any id that was never resolved.
        doubleAttributes.put("currentPlayerID", (double)getCurrentPlayerId());
        doubleAttributes.put("opponentPlayerID", (double) getOpponentPlayerId());
        doubleAttributes.put("latitude", (double)latitude);
        doubleAttributes.put("longitude", (double)longitude);

        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SyncAnalytics", stringAttributes, doubleAttributes);
    }

    static {
        // Class initialization runs this after the preference-reading block and the field
        // initializers above, so the library is loaded before any static method can call a native.
        System.loadLibrary("lanravo_yojimbo_jni");
    }

    /**
     * Both timeouts are in milliseconds; a null match token or address means none was supplied.
     */
    private static native boolean connect_client(String matchToken, String matchId, String playerId,
                                                 int maxPlayers, int pregameDisconnectTime,
                                                 int maxDisconnection, String ipAddress);
    private static native void disconnect_client();
    private static native void send_game_data(byte[] data, int size);
    private static native void set_game_activity_paused(boolean isGameActivityPaused);
    private static native void set_yojimbo_logging_enabled(boolean isYojimboLoggingEnabled);
    private static native int get_connected_player_count();
    private static native double get_server_time();
    private static native long get_remaining_reconnect_time(long playerId);
    /**
     * The flag says whether internal analytics run, and the delay is the interval in milliseconds,
     * 0 when only internal analytics are enabled.
     */
    private static native void start_internal_thread_analytics(boolean isInternalAnalyticsEnabled,
                                                               int delay);
    private static native void stop_analytics();
    private static native int get_client_address_type();
    private static native int get_exchange_interval();
    private static native boolean is_match_completed();
    private static native void send_match_completed();
}
