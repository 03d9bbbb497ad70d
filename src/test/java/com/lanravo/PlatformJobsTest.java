/*
 * Drives the SDK end to end under Robolectric through a Host, which plays from the example game to
 * the home screen and runs an HTTP server whose settings, failures and request logs each test sets
 * and reads. Each test first configures that server or grants permissions, then calls home(), then
 * acts through native views, React native modules or the static singletons reached from
 * LanravoApplicationDelegate. It then checks the server's recorded requests and headers, or the
 * stored preferences and files. The Host is stopped after every test, so server settings made by
 * one test are not meant to reach the next.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.LanravoReactNativeControllerImpl.Source;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.music.LanravoAudio;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.majorkernelpanic.streaming.rtsp.RtspClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    /**
     * JUnit 4 builds a new test-class instance for each test method, so each test gets its own
     * Host and server.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the Host is stopped even when an
        // assertion throws.
        host.stop();
    }

    /** Play from the game, then the screens the SDK opens until the home screen (FTUE on the first launch). */
    private HomeActivity home() {
        // Every test that needs the home screen comes through here, so any server setting that
        // should affect the launch must be made before this call.
        return host.playToHome();
    }

    private String served(String path) throws Exception {
        // Fetches a path from the same server the SDK downloads from, so the tests compare stored
        // and reported content with exactly what was served.
        try (InputStream in = new URL(host.server.getUrl() + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // The launch downloads the theme, the JS bundle and the image list, verifies and stores them, then reads them
    @Test
    public void otaUpdateStoresTheServedFilesAndReadsThem() throws Exception {
        // All three OTA downloads are switched on, and required on open, before home(), because
        // the launch is what fetches them.
        host.server.setSetting("ota.load.theme", "true");
        host.server.setSetting("ota.load.bundle", "true");
        host.server.setSetting("ota.load.images", "true");
        host.server.setOtaRequiredOnOpen(true);
        home();
        // The downloads are expected in an ota folder under the no-backup directory, each named
        // after the served file plus a version suffix, and the names are checked verbatim.
        File ota = new File(host.app.getNoBackupFilesDir(), "ota");
        assertEquals(served("/ota/theme.json"), read(new File(ota, "theme.json-23.2.1.756")));
        assertEquals(served("/ota/index.android.bundle"), read(new File(ota, "index.android.bundle-23.2.1.756")));
        assertEquals(served("/ota/image-prefetch-list.json"), read(new File(ota, "image-prefetch-list.json-23.2.1.756")));
        // Besides the files on disk, the React controller must hold the served theme and report
        // OTA as the source of both the theme and the JS bundle, which shows the stored copies are
        // the ones read.
        assertEquals(served("/ota/theme.json"), LanravoApplicationDelegate.getReactController().getThemeJsonString());
        assertEquals(Source.OTA, LanravoApplicationDelegate.getReactController().getThemeSource());
        assertEquals(Source.OTA, LanravoApplicationDelegate.getReactController().getJsBundleSource());
    }

    private static String read(File file) throws Exception {
        // Decodes as UTF-8, as served() does, so equal bytes compare as equal strings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Native screens and the React style module read the theme: the packaged one, then the OTA one
    @Test
    public void screensAndStyleModuleReadTheTheme() throws Exception {
        HomeActivity home = home();
        // With no OTA setting, the theme is the packaged one: primary text is white, and an rgba
        // string with alpha 0.5 must become alpha 128 with its colour channels kept.
        assertEquals(Color.parseColor("#FFFFFF"), ThemeStyleManager.getTextColorPrimary());
        assertEquals(Color.argb(128, 0, 0, 0), ReactStyleManagerModule.getColorIntFromThemeString("rgba(0, 0, 0, 0.5)"));
        assertEquals(Source.RAW, LanravoApplicationDelegate.getReactController().getThemeSource());

        // Switching the theme setting on after launch and calling updateThemeWithProgress directly
        // starts a second theme download.
        host.server.setSetting("ota.load.theme", "true");
        String served = served("/ota/theme.json");
        LanravoApplicationDelegate.getReactController().updateThemeWithProgress(null);
        // The update completes asynchronously, so waitFor polls until the controller holds exactly
        // the served JSON.
        host.waitFor(() -> served.equals(LanravoApplicationDelegate.getReactController().getThemeJsonString()));
        // Styles are refreshed before being read, so ThemeStyleManager reflects the theme the
        // controller now holds.
        ReactStyleManagerModule.refreshStyles();
        JsonObject theme = new JsonParser().parse(served).getAsJsonObject();
        // The expected colour comes from sheetStyles.textColorPrimary.color in the served JSON
        // rather than a fixed value, so the check follows whatever theme the server serves.
        String primary = theme.getAsJsonObject("sheetStyles").getAsJsonObject("textColorPrimary").get("color").getAsString();
        assertEquals(Color.parseColor(primary), ThemeStyleManager.getTextColorPrimary());
        String constants = (String) Host.react(home).getNativeModule(ReactStyleManagerModule.class).getConstants().get("ThemeJSON");
        // Both sides are compared as parsed Gson trees, so key order and whitespace in the
        // ThemeJSON constant do not matter.
        assertEquals(theme, new JsonParser().parse(constants));
    }

    // The game's and the React methods' volumes persist for the user; the win sound plays
    @Test
    public void audioVolumesPersistAndTheWinSoundPlays() {
        HomeActivity home = home();
        // Volumes written natively must be readable from the user's preferences, and those written
        // through the React module must be readable natively: 0.25 set on LanravoAudio is read
        // from preferences, and 0.125 set from React is read back from preferences after the
        // native read of 0.75.
        LanravoAudio.setLanravoMusicVolume(0.25f);
        LanravoAudio.setSFXVolume(0.5f);
        assertEquals(0.25f, LanravoUserPreferences.instance(home).getLanravoMusicVolume(), 0);
        assertEquals(0.5f, LanravoAudio.getSFXVolume(), 0);
        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        module.updateLanravoMusicVolume(0.75f);
        module.updateSFXVolume(0.125f);
        assertEquals(0.75f, LanravoAudio.getLanravoMusicVolume(), 0);
        assertEquals(0.125f, LanravoUserPreferences.instance(home).getSFXVolume(), 0);
        // Each shadowed MediaPlayer reports 500 ms of media and no preparation delay, so playback
        // can reach STARTED within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created; the first one is the player playWinSound
        // makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        module.playWinSound();
        assertEquals(R.raw.sound_win_skz, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The win sound must use the SFX volume last set from React, 0.125, as its left volume.
        assertEquals(0.125f, players.get(0).getLeftVolume(), 0);
    }

    // The SDK's track events reach the Cognito track manager as they happen
    @Test
    public void trackEventsReachTheCognitoTrackManager() {
        home();
        List<String> names = new ArrayList<>();
        // The cast requires the application's track manager to be the Impl class that records the
        // events it receives.
        for (CognitoTrackManagerImpl.TrackedEvent event
                : ((CognitoTrackManagerImpl) LanravoApplicationDelegate.getCognitoTrackManager()).getTrackedEvents()) {
            names.add(event.name);
        }
        // The launch alone must produce OTA start, OTA completion and a session start; containsAll
        // ignores order and any other events, and the message lists the names seen when it fails.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("OTA_START", "OTA_COMPLETE", "_session.start")));
    }

    // The REST calls carry the session's Lanravo headers; a 403 opens AppDisabledFragment, other errors a GeneralAlertDialog
    @Test
    public void apiCallsCarryTheSessionAndTheirFailuresOpenTheirScreens() {
        HomeActivity home = home();
        // The replay settings request made during the launch serves as the sample of what every
        // REST call sends.
        Map<String, String> headers = host.server.getLastHeaders("GET /v1/settings/replay");
        // The bearer token must be the access token of the grant currently stored in preferences,
        // and the device id must be the one DeviceUtils reports.
        assertEquals("Bearer " + LanravoPreferences.instance(home).getGrant().accessToken, headers.get("authorization"));
        assertEquals("4242", headers.get("x-lanravo-game"));
        assertEquals("com.lanravo.android.shellgame.example", headers.get("x-lanravo-android-package-id"));
        assertEquals("23.2.1.756", headers.get("x-lanravo-sdk-version"));
        assertEquals(LanravoApplicationDelegate.getDeviceUtils().getDeviceId(), headers.get("x-lanravo-device-id"));

        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        // Navigating to ChangePassword from React shows a fragment tagged with that name; idle()
        // lets the fragment transaction run before its view is looked up.
        module.gotoDestination("ChangePassword", null, null);
        host.idle();
        View dialog = home.getSupportFragmentManager().findFragmentByTag("ChangePassword").getView();
        ((EditText) dialog.findViewById(R.id.current_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.updated_password)).setText("abc");  // too short: PARAMETER_VALIDATION_ERROR
        // The new password is too short, so the server's validation error must end in a
        // GeneralAlertDialog; waitFor covers the asynchronous round trip.
        dialog.findViewById(R.id.Update_Button).performClick();
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);

        // Once the server marks the app as disabled, the next call that navigation triggers is
        // refused, and this must open AppDisabledFragment rather than the alert dialog.
        host.server.setDisabled("This version of the game is disabled");
        module.gotoDestination("Friends", null, null);
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("appDisabledFragment") instanceof AppDisabledFragment);
    }

    // A location fix goes with the requests; the device checks reach the JS
    @Test
    public void locationAndDeviceChecksReachServerAndJs() {
        // The permission is granted before launch, so the location code sees it from the start.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        // One-element arrays let callbacks that run later hand their argument back to the test.
        Object[] located = new Object[1];
        // The callback is registered before the fix is simulated, and it must receive true once
        // the fix arrives.
        module.resetLocationManager(args -> located[0] = args[0]);
        fix(40.5, -73.25);
        host.waitFor(() -> located[0] != null);
        assertEquals(true, located[0]);
        // The count is taken before updateNativeUser, so the wait detects the new request rather
        // than one made during the launch.
        int requests = host.server.getRequestCount("GET /v1/user");
        module.updateNativeUser();
        host.waitFor(() -> host.server.getRequestCount("GET /v1/user") > requests);
        // Latitude and longitude lead the header at six decimals, so 40.5 and -73.25 appear as
        // 40.500000,-73.250000; whatever follows the second comma is not checked.
        assertTrue(host.server.getLastHeaders("GET /v1/user").get("x-lanravo-location").startsWith("40.500000,-73.250000,"));

        ReadableMap[] device = new ReadableMap[1];
        // device[0] is read with no wait, so the test relies on the callback running before
        // fetchDynamicDeviceInfo returns.
        module.fetchDynamicDeviceInfo(args -> device[0] = (ReadableMap) args[0]);
        assertEquals(LanravoApplicationDelegate.getDeviceUtils().getDeviceId(), device[0].getString("id"));
        // With the permission granted and a GPS fix delivered, gps must be true, and the test
        // environment must report neither root nor a mock location.
        assertEquals(true, device[0].getBoolean("gps"));
        assertEquals(false, device[0].getBoolean("rooted"));
        assertEquals(false, device[0].getBoolean("mock_location"));
    }

    /** The GPS reports a fix. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, and simulateLocation hands it to the listeners
        // registered on the shadowed LocationManager.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * The interceptor's rules for the Lanravo hosts (here a *.lanravo.com name the client sends to the stand-in):
     * a 409 location error updates the location and retries once; the listed errors are not retried.
     */
    @Test
    public void interceptorRetriesALocationErrorWithAFreshFixButNotTheListedErrors() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        String userId = LanravoUserPreferences.instance(home).getUser().getId();
        int port = new URL(host.server.getUrl()).getPort();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LanravoInterceptor.Creator().create())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build()))
                .build();

        // A request to the host undefined must come back with code 0, a response the interceptor
        // returns itself, because any request passed down the chain would get a real status from
        // the server.
        Response hostless = client.newCall(new Request.Builder().url("http://undefined/v1/user").build()).execute();  // the JS had no host
        assertEquals(0, hostless.code());
        // A 404 for a tournament is one of the errors that is not retried, so the server must
        // count exactly one request for it.
        Response listed = client.newCall(new Request.Builder().url("https://4242.ts.lanravo.com/v1/tournaments/99").build()).execute();
        assertEquals(404, listed.code());
        assertEquals(1, host.server.getRequestCount("GET /v1/tournaments/99"));

        // With cash play disallowed, the server answers the match join with the 409 location
        // error.
        host.server.setCashPlayAllowed(false);
        Response[] join = new Response[1];
        // The join runs on its own thread because its retry needs a fresh fix, and the test can
        // only supply that fix while the call is in progress.
        Thread call = new Thread(() -> {
            try {
                join[0] = client.newCall(new Request.Builder().url("https://4242.ts.lanravo.com/v1/users/" + userId + "/matches")
                        .post(RequestBody.create(MediaType.parse("application/json"), "{\"tournament\":\"3\"}")).build()).execute();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        call.start();
        // The fix is simulated only after the first attempt has reached the server, so a retry can
        // only carry the new location.
        host.waitFor(() -> host.server.getRequestCount("POST /v1/users/" + userId + "/matches") == 1);
        fix(51.25, 0.5);
        // Waits at most 10 seconds; if the call is still running then, join[0] is still null and
        // the next line fails.
        call.join(10000);
        // Cash play is still disallowed, so the retry also gets 409 and that response is returned
        // as is; exactly two requests show a single retry, and the last one's location starts with
        // the new fix's 51.25.
        assertEquals(409, join[0].code());
        assertEquals(2, host.server.getRequestCount("POST /v1/users/" + userId + "/matches"));
        assertTrue(host.server.getLastHeaders("POST /v1/users/" + userId + "/matches").get("x-lanravo-location").startsWith("51.25"));
    }

    // The React preference methods keep their values in the AWS SDK's local dataset of the user's Cognito identity
    @Test
    public void cognitoPreferencesKeepTheirValuesInTheLocalDataset() {
        HomeActivity home = home();
        // offline: the dataset syncs with AWS only when connected, which this build never is
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        // Syncs once before any value is set, then sets the value, syncs again and reads it back
        // through the callback.
        module.syncCognitoValues();
        module.setCognitoKeyToValue("lanravo.music", "off");
        module.syncCognitoValues();
        Object[] value = new Object[1];
        module.getCognitoValueForKey("lanravo.music", args -> value[0] = args[0]);
        // value[0] is read without waiting, so the value must come back before
        // getCognitoValueForKey returns.
        assertEquals("off", value[0]);
    }

    // With the Replay Beta set to always record, a match streams its replay with the server's settings until the score is in
    @Test
    public void replayStreamsWithTheServersSettingsDuringAMatch() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        Host.react(home).getNativeModule(LanravoModule.class).gotoDestination("ReplayBeta", null, null);
        host.idle();
        // The ReplayBeta screen must show the server's bit rate of 1000000; on failure the message
        // is the screen's text.
        assertTrue(Host.screen(home), Host.screen(home).contains("1000000"));  // the server's bit rate
        ((EditText) home.findViewById(R.id.edit_bit_rate)).setText("");  // an empty field is not synced
        // Syncing with the bit rate field empty must keep 1000000 in the stored replay settings.
        home.findViewById(R.id.button_sync_settings).performClick();
        assertEquals(1000000, LanravoPreferences.instance(home).getReplaySettings().getBitRate());
        // Always on is selected so that the match below records its replay.
        home.findViewById(R.id.radio_always_on).performClick();

        // A practice match: every fee and prize is zero and there is one player; both callbacks
        // ignore their arguments because the test follows the started activities instead.
        WritableNativeMap practice = new WritableNativeMap();
        for (String key : new String[]{"cash_fee", "z_fee", "total_cash_prize", "total_z_prize"}) {
            practice.putInt(key, 0);
        }
        practice.putString("id", "1");
        practice.putString("name", "Practice");
        practice.putInt("max_players", 1);
        Host.react(home).getNativeModule(ReactVersusManagerModule.class).joinMatch(practice, args -> { }, args -> { });
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started-for-result intent off the queue, so entries with other
        // request codes are consumed until one with code 17 turns up.
        host.waitFor(() -> (capture[0] = shadowOf(home).getNextStartedActivityForResult()) != null && capture[0].requestCode == 17);
        // Empties the application's queue of started activities, which holds the capture prompt.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // the system's screen capture prompt: the player allows it
        }
        // Answers the request with code 17 with RESULT_OK, as if the player allowed the capture.
        shadowOf(home).receiveResult(capture[0].intent, Activity.RESULT_OK, new Intent());
        // The activity the SDK starts next is the game; streaming must begin while the match runs.
        Activity game = host.follow();
        host.waitFor(() -> replayClient() != null && replayClient().isStreaming());
        Host.click(game, "Submit");
        // Submitting the score must end the stream, which leaves ReplayUtil's client field null
        // again.
        host.waitFor(() -> replayClient() == null);
    }

    /** The RTSP client ReplayUtil streams the replay with, while it does. */
    private static RtspClient replayClient() {
        try {
            // Reads ReplayUtil's private static mClient by reflection; get(null) works because the
            // field is static, and a missing field or denied access fails the test with an
            // AssertionError.
            Field client = ReplayUtil.class.getDeclaredField("mClient");
            client.setAccessible(true);
            return (RtspClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
