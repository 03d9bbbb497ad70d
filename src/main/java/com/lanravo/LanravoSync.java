package com.lanravo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;

/**
 * Entry point for real-time matches, where the match state is affected by the moves
 * of each player.
 * To receive real-time callbacks, implement {@link SyncDelegate}
 * or {@link UnitySyncDelegate} and register it with
 * {@link LanravoSync#registerSyncDelegate(SyncDelegate, Activity)}.
 */
public final class LanravoSync {

    private static final String TAG = "LanravoSync";

    /**
     * Registers the sync delegate to receive real time events. Pass 'null' to unregister the sync delegate.
     * @see SyncDelegate
     * @param syncDelegate The delegate {@link SyncDelegate} that will receive real time events.
     * @param activity The current activity.
     */
    public static synchronized void registerSyncDelegate(SyncDelegate syncDelegate, Activity activity) {
        ContraUtils.log(TAG, "d", "registerSyncDelegate: " + (syncDelegate == null ? "null" : syncDelegate.toString()));
        LanravoSync.syncDelegate = syncDelegate;
        YojimboSyncBridge.registerSyncDelegate(activity);
    }

    /**
     * @return true if match has completed.
     */
    public static boolean isMatchCompleted() {
       return YojimboSyncBridge.isMatchCompleted();
    }

    /**
     * Sends data to the other players in the match.
     * @param data the data to send to the opponent.
     */
    public static void sendData(@NonNull byte[] data) {
       YojimboSyncBridge.sendData(data);
    }

    /**
     * @return the number of connected players.
     */
    public static int getConnectedPlayerCount() {
       return YojimboSyncBridge.getConnectedPlayerCount();
    }

    /**
     * @return the player id of the opponent.
     */
    public static long getOpponentPlayerId() {
       return YojimboSyncBridge.getOpponentPlayerId();
    }

    /**
     * @return the current player's id.
     */
    public static long getCurrentPlayerId() {
       return YojimboSyncBridge.getCurrentPlayerId();
    }

    /**
     * @return the current server time.
     */
    public static double getServerTime() {
       return YojimboSyncBridge.getServerTime();
    }

    /**
     * Retrieves the time left for the given disconnected player to reconnect.
     * @param playerLanravoId the player id whose reconnect time you are interested in.
     * @return the time left for reconnection.
     */
    public static long getTimeLeftForReconnection(long playerLanravoId) {
        return YojimboSyncBridge.getTimeLeftForReconnection(playerLanravoId);
    }

    public static SyncDelegate getDelegate() {
        return syncDelegate;
    }

    private static SyncDelegate syncDelegate;

    public interface SyncDelegate {

        /**
         * Called when an opponent loses connection.
         * @see LanravoSync#getOpponentPlayerId()
         */
        void onOpponentHasLostConnection(long playerLanravoId);

        /**
         * Called when an opponent reconnects after previously losing connection.
         */
        void onOpponentHasReconnected(long playerLanravoId);

        /**
         * Called when an opponent leaves the match permanently.
         */
        void onOpponentHasLeftMatch(long playerLanravoId);

        /**
         * Called when the match has completed.
         */
        void onMatchCompleted();

        /**
         * Called when data is received from an opponent, sent with
         * {@link LanravoSync#sendData(byte[])}.
         *
         * @param data the data sent from the opponent.
         */
        void onDidReceiveData(@NonNull byte[] data);

        /**
         * Called when the current player has left the match.
         */
        void onCurrentPlayerHasLeftMatch();

        /**
         * Called when the current player has lost connection.
         * @see LanravoSync#getTimeLeftForReconnection(long)
         */
        void onCurrentPlayerHasLostConnection();

        /**
         * Called when the current player has reconnected.
         */
        void onCurrentPlayerHasReconnected();
    }

    /**
     * If developing with Unity, register the UnitySyncDelegate.
     */
    public interface UnitySyncDelegate extends SyncDelegate {
        void onDidReceiveData(@NonNull UnitySyncDataWrapper data);
    }
}
