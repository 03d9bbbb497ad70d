package com.lanravo.sync;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import javax.inject.Inject;

/**
 * Measures the round trip to the game server.
 */
public class NetworkConnectivityManager {
    private static final String TAG = "NetworkConnectivityManager";
    private static final int PING_TIMEOUT_MS = 5000;
    private static final int PING_HISTORY_SIZE = 10;

    private static final LinkedList<Long> sPings = new LinkedList<>();

    private final ConnectivityManager mConnectivityManager;
    private final PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    public NetworkConnectivityManager(ConnectivityManager connectivityManager,
                                      PreferencesManager.LanravoManager lanravoPreferences) {
        mConnectivityManager = connectivityManager;
        mLanravoPreferences = lanravoPreferences;
    }

    /**
     * @return the last measured round trip in milliseconds, 0 before the first ping
     */
    public static synchronized long getRecentPing() {
        return sPings.isEmpty() ? 0 : sPings.getLast();
    }

    /**
     * @return the average of the last measured round trips in milliseconds, 0 before the first ping
     */
    public static synchronized double getAveragePing() {
        long total = 0;
        for (long ping : sPings) {
            total += ping;
        }
        return sPings.isEmpty() ? 0 : (double) total / sPings.size();
    }

    private static synchronized void recordPing(long ping) {
        sPings.add(ping);
        if (sPings.size() > PING_HISTORY_SIZE) {
            sPings.removeFirst();
        }
    }

    /**
     * Sends a request to the game server and records how long the answer took. Blocking.
     *
     * @return true if the server answered
     */
    public boolean pingServer() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        HttpURLConnection connection = null;
        long start = System.nanoTime();
        try {
            connection = (HttpURLConnection) new URL(mLanravoPreferences.getLanravoGameUrl()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(PING_TIMEOUT_MS);
            connection.setReadTimeout(PING_TIMEOUT_MS);
            connection.getResponseCode();
            recordPing((System.nanoTime() - start) / 1000000L);
            return true;
        } catch (IOException e) {
            ContraUtils.log(TAG, "w", "Ping failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
