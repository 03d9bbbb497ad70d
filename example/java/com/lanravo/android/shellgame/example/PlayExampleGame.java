package com.lanravo.android.shellgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the example game under Robolectric, against the game server stand-in on the
 * port of the manifest's lanravo_server_url. Opens the game, presses Play and prints each screen
 * it reaches: the first launch creates a user and shows the first-time experience, the second
 * launch of the same player goes to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExampleGame {

    @Test
    public void play() {
        Host host = new Host(8480);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.start(ExampleGameActivity.class, new Intent());
        System.out.println(Host.screen(screen));
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("== launch " + launch + ": Play");
            Host.click(screen, "Play");
            while (!(screen instanceof HomeActivity)) {
                screen = host.follow();
                System.out.println(Host.screen(screen));
            }
            System.out.println("   React Native modules: " + host.reactModules((HomeActivity) screen));
            System.out.println("== the home screen's Exit (LanravoModule.exitLanravo, as the JS calls it)");
            Host.react((HomeActivity) screen).getNativeModule(LanravoModule.class).exitLanravo();
            screen = host.follow();
            System.out.println(Host.screen(screen));
        }
        host.stop();
    }
}
