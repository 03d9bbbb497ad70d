/*
 * Checks that pressing Play in the example game opens LoadingActivity and then WelcomeActivity for
 * a user with nothing stored, and that the server counts exactly one check-in for the user the
 * launch stored. Each screen's text is printed so a failing run shows what was on screen.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.testing.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playOpensLoadingThenWelcomeForANewUser() {
        Activity game = host.start(ExampleGameActivity.class, new Intent());
        System.out.println(Host.screen(game));
        Host.click(game, "Play");
        // Each follow() must move to the next screen the SDK starts, so the two calls walk
        // Loading, then Welcome, in order.
        Activity loading = host.follow();
        System.out.println(Host.screen(loading));
        assertEquals(LoadingActivity.class, loading.getClass());
        Activity next = host.follow();
        System.out.println(Host.screen(next));
        assertEquals(WelcomeActivity.class, next.getClass());
        // the user the launch created on the server is the one stored
        assertEquals(1, host.server.getCheckins(com.lanravo.storage.LanravoUserPreferences.instance(host.app).getUser().getId()));
    }
}
