/*
 * Covers what happens before the home screen: creating and checking in an anonymous user, signing
 * in again with the stored grant, and the first-time slides. It also covers the screens that turn
 * a launch away for a rooted build, a disabled or force-updated app, or an unreachable server.
 * Each test launches through Host and checks the activity class it lands on, the dialog text or
 * the server's per-user check-in count.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Start-up gating, the anonymous account and the first-time experience. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Not final, because the no-network test replaces it with a Host on a port the test picks.
     */
    private Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstLaunchCreatesStoresAndChecksInAnAnonymousUser() {
        // The stored grant must hold an access token, and the current user id, the stored user and
        // the server's single check-in must all refer to the same user.
        assertEquals(WelcomeActivity.class, host.launch().getClass());
        LanravoPreferences prefs = LanravoPreferences.instance(host.app);
        String userId = prefs.getCurrentUserId();
        assertNotNull(prefs.getGrant().accessToken);
        assertEquals(userId, LanravoUserPreferences.instance(host.app).getUser().getId());
        assertEquals(1, host.server.getCheckins(userId));

        // the next launch signs in with the stored grant: no new user, no new check-in
        host.finishAll();
        host.launch();
        assertEquals(userId, prefs.getCurrentUserId());
        assertEquals(1, host.server.getCheckins(userId));
    }

    @Test
    public void firstTimeExperienceFallsBackToSlidesAndEndsInHome() {
        FragmentActivity welcome = (FragmentActivity) host.launch();
        // Waits for the slide fragment, then for the next started activity; peek leaves it queued,
        // so follow() can still open it.
        host.waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_SLIDE_FRAGMENT") != null);
        host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(host.app).peekNextStartedActivity().getBooleanExtra("BEGIN_FTUE_MATCH", false));
        assertEquals(HomeActivity.class, host.follow().getClass());
        // Ending the slides in home must record that the intro was seen.
        assertTrue(LanravoUserPreferences.instance(host.app).hasSeenFTUEIntro());
    }

    @Test
    public void startUpTurnsAwayRootedDevicesAndDisabledApps() {
        // The test-keys build tag makes the launch detect a rooted device; the tag is set back to
        // release-keys before the next launch, so the server checks can be reached.
        ShadowBuild.setTags("test-keys");
        assertEquals(RootedDeviceDetected.class, host.launch().getClass());
        assertTrue(Host.dialog(), Host.dialog().contains("Rooted device detected"));
        host.finishAll();
        ShadowBuild.setTags("release-keys");

        // setDisabled must lead to the Update required dialog and setForceUpdate to Tournaments
        // unavailable, each on AppDisabledActivity; finishAll clears the earlier screens between
        // launches.
        host.server.setDisabled("Tournaments are off for this build");
        assertEquals(AppDisabledActivity.class, host.launch().getClass());
        assertTrue(Host.dialog(), Host.dialog().contains("Update required"));
        host.finishAll();

        host.server.setForceUpdate("Tournaments are off for this build");
        assertEquals(AppDisabledActivity.class, host.launch().getClass());
        assertTrue(Host.dialog(), Host.dialog().contains("Tournaments unavailable"));
    }

    @Test
    public void serverDisablingTheAppMidSessionShowsAppDisabledFragment() {
        assertEquals(WelcomeActivity.class, host.launch().getClass());
        // The server is disabled only after Welcome is shown, so the refusal arrives on the next
        // screen and appears as a fragment instead of the launch-time activity.
        host.server.setDisabled("Tournaments are off for this build");
        FragmentActivity home = (FragmentActivity) host.follow();
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("appDisabledFragment") != null);
        assertTrue(Host.dialog(), Host.dialog().contains("Tournaments unavailable"));
    }

    @Test
    public void noNetworkRetriesThenShowsTheConnectionProblem() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a free port, and the Host is rebuilt
        // on it so its server can be stopped and started again on the same address.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host.stop();
        host = new Host(port);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // the server comes back while the settings are retried
        host.server.stop();
        Host.click(host.start(ExampleGameActivity.class, new Intent()), "Play");
        host.follow();
        // The server is brought back after about two seconds of retries, and the launch must still
        // reach Welcome.
        long back = System.currentTimeMillis() + 2000;
        host.waitFor(() -> System.currentTimeMillis() > back);
        host.server.start();
        assertEquals(WelcomeActivity.class, host.follow().getClass());
        host.finishAll();

        // it stays away: the retries give up
        host.server.stop();
        Host.click(host.start(ExampleGameActivity.class, new Intent()), "Play");
        host.follow();
        // After eight seconds with no server, the retries must have given up and shown
        // AppDisabledActivity with a connection problem message.
        long retried = System.currentTimeMillis() + 8000;
        host.waitFor(() -> System.currentTimeMillis() > retried);
        assertEquals(AppDisabledActivity.class, host.follow().getClass());
        assertTrue(Host.dialog(), Host.dialog().contains("Connection problem"));
        // Restarted before the test ends, so the server is running again when tearDown stops the
        // Host.
        host.server.start();
    }
}
