package com.lanravo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JobWork.class)
public class NotificationJobsTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.finishAll();
        host.stop();
    }

    @Test
    public void refreshedTokenIsRegisteredForTheUser() {
        HomeActivity home = home();  // HomeActivity.onCreate asks Firebase, which has no app here: nothing is sent
        assertEquals("[]", host.server.getPushTokens().toString());
        Robolectric.buildService(PushListenerService.class).create().get().onNewToken("fcm-token-1");
        host.idle();
        String user = LanravoUserPreferences.instance(home).getUser().getId();
        host.waitFor(() -> host.server.getPushTokens().contains(user + " fcm-token-1"));
    }

    private HomeActivity home() {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.start(ExampleGameActivity.class, new Intent());
        Host.click(screen, "Play");
        while (!(screen instanceof HomeActivity)) {
            screen = host.follow();
        }
        return (HomeActivity) screen;
    }
}
