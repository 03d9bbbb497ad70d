/*
 * Runs two Robolectric tests on a fresh Host, which starts a game server per test and starts the
 * activities the SDK asks for, one after another. The first test joins a match through
 * MatchJobsTest's helpers and follows into the game screen. It registers a sync delegate that
 * records the data it receives, sends a move and waits for those bytes to arrive, then plays to
 * the end and checks the server's result and the return home. The second test starts four base
 * activities with the same match intent and checks the pause overlay on pause and resume. tearDown
 * finishes the activities, runs the looper and only then stops the Host.
 */
package com.lanravo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanravo.LanravoActivity;
import com.lanravo.LanravoCordovaActivity;
import com.lanravo.LanravoNativeActivity;
import com.lanravo.LanravoSync;
import com.lanravo.activity.UnityGameActivity;
import com.lanravo.MatchJobsTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.testing.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Real-time sync matches (through the sync client's stand-in) and the game surfaces of the base activities. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Host, with a reset
     * process state and its own server.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.finishAll();
        // Runs main-looper tasks due within the next second, so work posted by the finished
        // screens runs before the server stops.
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
                // The waitFor condition below reads the list under the same lock, so an addition
                // made on whichever thread calls the delegate is seen there.
                synchronized (received) {
                    // The default charset is used both here and by getBytes when sending, so the
                    // text "move 1" comes back unchanged.
                    received.add(new String(data));
                }
            }
        }, game);
        assertEquals(2, LanravoSync.getConnectedPlayerCount());
        assertTrue(LanravoSync.getOpponentPlayerId() > 0 && LanravoSync.getCurrentPlayerId() > 0);
        LanravoSync.sendData("move 1".getBytes());
        // Host.waitFor keeps running the main looper and throws AssertionError if the move has not
        // arrived within ten seconds.
        host.waitFor(() -> {
            synchronized (received) {
                return received.contains("move 1");
            }
        });
        Host.click(game, "Tap");
        Host.click(game, "Submit");
        // Waits only for the prefix, so the exact equality below fails with a readable diff rather
        // than a timeout.
        host.waitFor(() -> host.server.matchResult(matchId).startsWith("COMPLETED"));
        assertEquals("COMPLETED: FINISHED 1.0 FINISHED 1.0", host.server.matchResult(matchId));
        assertTrue(LanravoSync.isMatchCompleted());
        // Once the match completes, the next activity the SDK starts must be the home screen.
        assertEquals(HomeActivity.class, host.follow().getClass());
    }

    @Test
    @Config(shadows = WithoutNativeCode.class)
    public void theBaseActivitiesOpenWithAMatchAndPauseAndResume() throws Exception {
        // The match intent is taken from the started-activity queue directly rather than followed,
        // so that each base class below can be started with it.
        MatchJobsTest.join(host, MatchJobsTest.home(host), "1");
        Intent match = shadowOf(host.app).getNextStartedActivity();
        for (Class<? extends Activity> base : Arrays.asList(LanravoActivity.class, LanravoCordovaActivity.class,
                UnityGameActivity.class, LanravoNativeActivity.class)) {
            // The copied intent keeps the match's extras and only swaps the target class.
            ActivityController<? extends Activity> game = Robolectric.buildActivity(base, new Intent(match).setClass(host.app, base)).setup();
            View overlay = pauseOverlay(game.get());
            game.pause();
            // A null overlay passes both checks, so the equality at 101 is what requires the
            // overlay to exist, for every class except LanravoNativeActivity.
            assertTrue(base + " paused", overlay == null || overlay.getParent() != null);
            game.resume();
            assertTrue(base + " resumed", overlay == null || overlay.getParent() == null);
            assertEquals(base != LanravoNativeActivity.class, overlay != null);  // the native one shows none
            // Each activity is taken through its whole lifecycle before the next class starts.
            game.pause().stop().destroy();
        }
    }

    /**
     * The framework's NativeActivity as far as Robolectric can run it: the game's native library
     * (android.app.lib_name) that it would load, and its class loader lookup, are not here.
     */
    @Implements(NativeActivity.class)
    public static class WithoutNativeCode extends ShadowActivity {
        @RealObject
        private NativeActivity mActivity;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            // @Direct calls Activity's own onCreate, skipping NativeActivity's, so the activity
            // gets created without loading a native library.
            reflector(ActivityOnCreate.class, mActivity).onCreate(savedInstanceState);
        }
    }

    @ForType(Activity.class)
    interface ActivityOnCreate {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    /** The view the activity lays over the game while it is paused. */
    private static View pauseOverlay(Activity activity) throws ReflectiveOperationException {
        // getDeclaredField only sees fields declared on that exact class, so the loop walks up the
        // superclasses until one declares the field, and gives null after Object.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField("mPauseOverlay");
                field.setAccessible(true);
                return (View) field.get(activity);
            } catch (NoSuchFieldException e) {
                // a superclass keeps it
            }
        }
        return null;
    }

    /**
     * Every callback is a no-op, so a test overrides only the events it checks.
     */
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
