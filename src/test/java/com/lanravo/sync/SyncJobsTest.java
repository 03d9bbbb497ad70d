package com.lanravo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanravo.LanravoSync;
import com.lanravo.MatchJobsTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.testing.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Real-time sync matches (through the sync client's stand-in) and the game surfaces of the base activities. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.finishAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.stop();
    }

    @Test
    public void aSyncMatchExchangesMovesWithTheOpponentAndCompletes() throws Exception {
        String matchId = MatchJobsTest.join(host, MatchJobsTest.home(host), "4");
        Activity game = host.follow();
        List<String> received = new ArrayList<>();
        LanravoSync.registerSyncDelegate(new Delegate() {
            @Override
            public void onDidReceiveData(@NonNull byte[] data) {
                synchronized (received) {
                    received.add(new String(data));
                }
            }
        }, game);
        assertEquals(2, LanravoSync.getConnectedPlayerCount());
        assertTrue(LanravoSync.getOpponentPlayerId() > 0 && LanravoSync.getCurrentPlayerId() > 0);
        LanravoSync.sendData("move 1".getBytes());
        host.waitFor(() -> {
            synchronized (received) {
                return received.contains("move 1");
            }
        });
        Host.click(game, "Tap");
        Host.click(game, "Submit");
        host.waitFor(() -> host.server.matchResult(matchId).startsWith("COMPLETED"));
        assertEquals("COMPLETED: FINISHED 1.0 FINISHED 1.0", host.server.matchResult(matchId));
        assertTrue(LanravoSync.isMatchCompleted());
        assertEquals(HomeActivity.class, host.follow().getClass());
    }

    private static class Delegate implements LanravoSync.SyncDelegate {
        public void onOpponentHasLostConnection(long playerId) { }
        public void onOpponentHasReconnected(long playerId) { }
        public void onOpponentHasLeftMatch(long playerId) { }
        public void onMatchCompleted() { }
        public void onDidReceiveData(@NonNull byte[] data) { }
        public void onCurrentPlayerHasLeftMatch() { }
        public void onCurrentPlayerHasLostConnection() { }
        public void onCurrentPlayerHasReconnected() { }
    }
}
