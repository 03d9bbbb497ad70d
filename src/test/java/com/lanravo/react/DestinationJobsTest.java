package com.lanravo.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.testing.Host;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestinationJobsTest {

    private final Host host = new Host();
    private HomeActivity home;
    private LanravoModule module;

    @Before
    public void playToHome() {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.start(ExampleGameActivity.class, new Intent());
        Host.click(screen, "Play");
        while (!(screen instanceof HomeActivity)) {
            screen = host.follow();
        }
        home = (HomeActivity) screen;
        module = Host.react(home).getNativeModule(LanravoModule.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The fragment the home screen added last (a pushed screen or a dialog). */
    private String opened() {
        host.idle();
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? "none" : fragments.get(fragments.size() - 1).getClass().getSimpleName();
    }

    private Pair<String, Object> lastEvent() {
        List<Pair<String, Object>> events = Host.react(home).getEmittedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void everyAdvertisedDestinationOpensItsScreen() {
        String[][] table = {
                {"ChangeUsername", "UpdateUsernameDialog"}, {"ChangePassword", "UpdatePasswordDialog"},
                {"SwitchAccounts", "SwitchAccounts"}, {"EmailVerification", "VerifyEmailDialog"},
                {"SignIn", "SignInFragment"}, {"EditProfile", "PickAvatarFragment"},
                {"ReplayBeta", "ReplayBetaFragment"}, {"InviteFriends", "FriendsFragment"},
                {"AchievementsMenu", "AchievementsFragment"}, {"AccountMenu", "UserTransactionsFragment"},
                {"GameTutorial", "GameTutorialFragment"}, {"FAQ", "FAQFragment"},
                {"SupportMessages", "SupportMessagesFragment"}};
        for (String[] row : table) {
            module.gotoDestination(row[0], null, null);
            assertEquals(row[0], row[1], opened());
        }
        module.gotoDestination("Withdraw", null, null);
        host.idle();
        assertEquals(Pair.create("switchToTab", (Object) "STORE"), lastEvent());
        module.gotoDestination("Logout", null, null);
        assertEquals(LoadingActivity.class, host.follow().getClass());
    }
}
