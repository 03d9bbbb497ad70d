/*
 * Checks push notifications, deep links and the unfinished-match reminder across the app's
 * screens. The Host.JobWork shadow is installed through Config, so pushes handled as jobs wait
 * until host.runJobs. push builds the data a push carries, while notifications and tapped read
 * posted notifications and their tap intents through Robolectric's shadows. tearDown finishes
 * every started activity before stopping the host.
 */
package com.lanravo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Pair;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JobWork.class)
public class NotificationJobsTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        // All screens are finished before the host stops.
        host.finishAll();
        host.stop();
    }

    @Test
    public void refreshedTokenIsRegisteredForTheUser() {
        HomeActivity home = home();  // HomeActivity.onCreate asks Firebase, which has no app here: nothing is sent
        assertEquals("[]", host.server.getPushTokens().toString());
        // The token is sent from a service built outside any screen, and the server records it as
        // the user id and the token joined by a space.
        Robolectric.buildService(PushListenerService.class).create().get().onNewToken("fcm-token-1");
        host.idle();
        String user = LanravoUserPreferences.instance(home).getUser().getId();
        host.waitFor(() -> host.server.getPushTokens().contains(user + " fcm-token-1"));
    }

    @Test
    public void lanravoPushesAreNotifiedAndOthersGoToTheGame() {
        home();
        host.push(push("lanravo://showStore"));  // Home in front (Android O and later: the job service)
        // With Home in front, the push is handled as a job, and the notification appears only
        // after runJobs; its tap opens HomeActivity.
        host.runJobs();
        assertEquals(HomeActivity.class.getName(), tapped(0).getComponent().getClassName());
        // Clears the notifications and screens, so the background case starts from none.
        notifications().cancelAll();
        host.finishAll();
        host.start(ExampleGameActivity.class, new Intent());
        host.finishAll();  // the game was the last screen: the app is in the background
        host.push(push("lanravo://showStore"));
        // In the background, the notification is posted without runJobs, and its tap goes through
        // DeepLinkDispatcherActivity carrying the PushMessage.
        host.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Intent tap = tapped(0);
        assertEquals(DeepLinkDispatcherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("lanravo://showStore", ((PushMessage) tap.getParcelableExtra("pushMessage")).deepLinkUrl);
        host.start(ExampleGameActivity.class, new Intent());  // another screen in front: the push is kept for Home
        host.push(push("lanravo://showNews"));
        host.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 2);
        // Starting Home shows the kept push as an InAppNotification in frame_parent_layout.
        HomeActivity home = host.start(HomeActivity.class, new Intent());
        InAppNotification shown = (InAppNotification) home.getSupportFragmentManager().findFragmentById(R.id.frame_parent_layout);
        assertEquals("lanravo://showNews", ((PushMessage) shown.getArguments().getParcelable("push_message")).deepLinkUrl);
        Map<String, String> other = push("lanravo://showStore");
        // A push whose sender is game is broadcast for the game, and the notification count stays
        // at 2.
        other.put("sender", "game");
        host.push(other);
        Intent toGame = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals("com.lanravo.sdk.PUSH_MESSAGE", toGame.getAction());
        assertEquals("Store sale", toGame.getStringExtra("title"));
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void chatPushWaitsForTheChatClient() {
        home();
        // The chat deep link's roomName parameter names the room to open.
        host.push(push("lanravo://showChat?roomName=lobby"));
        host.runJobs();
        HomeActivity tapped = host.start(HomeActivity.class, tapped(0));
        LanravoModule js = Host.react(tapped).getNativeModule(LanravoModule.class);
        js.setHomeScreenMounted(true);
        List<Pair<String, Object>> events = Host.react(tapped).getEmittedEvents();
        // After the home screen mounts, the chat menu still waits for the chat client to connect.
        assertFalse(events.toString().contains("ShowChatMenu"));
        js.setChatClientConnected(true);
        host.idle();
        Pair<String, Object> chat = events.get(events.size() - 1);
        assertEquals("ShowChatMenu", chat.first);
        assertEquals("lobby", ((ReadableMap) chat.second).getString("chatRoomName"));
    }

    @Test
    public void deepLinksOpenTheDestinationOrTellTheJs() {
        home();
        LanravoUserPreferences.instance(host.app).setHasSeenFTUE(true);  // the player has been through the FTUE
        host.finishAll();
        host.start(DeepLinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanravo://app/?link=showNews")));
        Activity screen = host.follow();
        // The dispatcher goes through LoadingActivity first, and the loop follows screens until
        // HomeActivity.
        assertEquals(LoadingActivity.class, screen.getClass());
        while (!(screen instanceof HomeActivity)) {
            screen = host.follow();
        }
        HomeActivity home = (HomeActivity) screen;
        LanravoModule js = Host.react(home).getNativeModule(LanravoModule.class);
        List<Pair<String, Object>> events = Host.react(home).getEmittedEvents();
        assertFalse(events.toString().contains("LaunchLanravoNews"));  // the link waits for the JS home screen
        js.setHomeScreenMounted(true);
        // Once the home screen is mounted, processDeepLinkIntent emits the waiting link as an
        // event.
        js.processDeepLinkIntent();
        assertEquals("LaunchLanravoNews", events.get(events.size() - 1).first);
        // With Home running, a tournament link is forwarded as an event at once; its own query
        // follows a second question mark.
        host.start(DeepLinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanravo://app/?link=tournament?templateId=7&text=Hi")));
        assertEquals("HighlightTournamentFromDeepLink", events.get(events.size() - 1).first);

        host.start(DeepLinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanravo://app/?link=showInviteFriend")));
        // showInviteFriend starts HomeActivity again and shows FriendsFragment in
        // contents_container.
        assertEquals(HomeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof FriendsFragment);
    }

    @Test
    public void unfinishedMatchReminderFiresOpensHomeAndEndsWithTheMatch() {
        HomeActivity home = home();
        LanravoModule js = Host.react(home).getNativeModule(LanravoModule.class);
        // A value of 300 appears in the reminder's title as 5 minutes.
        js.scheduleUnfinishedGameNotification(300);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is fired directly instead of waiting for its time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        host.idle();
        assertEquals("You have 5 minutes left to complete your match",
                shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel must have been created.
        assertNotNull(notifications().getNotificationChannel(shadowOf(notifications()).getAllNotifications().get(0).getChannelId()));
        assertEquals(HomeActivity.class.getName(), tapped(0).getComponent().getClassName());
        home = host.start(HomeActivity.class, tapped(0));  // the reminder's intent has no extras
        js = Host.react(home).getNativeModule(LanravoModule.class);

        WritableNativeMap practice = new WritableNativeMap();  // the free tournament, as the JS holds it
        for (String key : new String[]{"cash_fee", "z_fee", "total_cash_prize", "total_z_prize"}) {
            practice.putInt(key, 0);
        }
        practice.putString("id", "1");
        practice.putString("type", "PRACTICE");
        practice.putString("name", "Practice");
        practice.putInt("max_players", 1);
        // Location permission and a current GPS fix are given before the match is joined.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Host.react(home).getNativeModule(ReactVersusManagerModule.class)
                .joinMatch(practice, args -> { throw new AssertionError(args[1]); }, args -> { });
        Activity game = host.follow();
        js.scheduleUnfinishedGameNotification(300);
        // Scheduling again while the match runs leaves a single alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Host.click(game, "Abort");
        host.idle();
        // Aborting the match cancels the reminder.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private Map<String, String> push(String deepLinkUrl) {
        Map<String, String> data = new HashMap<>();
        // lanravo-news is the sender these tests treat as the app's own; a sender of game is
        // forwarded to the game instead.
        data.put("sender", "lanravo-news");
        data.put("gameId", LanravoPreferences.instance(host.app).getGameId());
        data.put("title", "Store sale");
        data.put("message", "Everything half price today");
        data.put("deepLinkUrl", deepLinkUrl);
        return data;
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The intent that tapping the n-th notification sends. */
    private Intent tapped(int n) {
        // Reads the Intent saved in the notification's content PendingIntent.
        return shadowOf(shadowOf(notifications()).getAllNotifications().get(n).contentIntent).getSavedIntent();
    }

    private HomeActivity home() {
        return host.playToHome();
    }
}
