/*
 * Drives the whole match flow under Robolectric through a Host that runs the app, its server and
 * the example game. Each test reaches the home screen and joins a tournament by calling the React
 * native modules the way the JS does. It then follows the activity the SDK starts and checks the
 * game screen, the stored preferences and the server's recorded result. Server results read like
 * "PENDING: STARTED" or "COMPLETED: FINISHED 2.0", and because reporting is asynchronous, tests
 * wait for the COMPLETED prefix before comparing. mMatchId is set by play() and read by the
 * assertions.
 */
package com.lanravo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Pair;
import com.facebook.react.ReactRootView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.api.SingletonBus;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.react.modules.LanravoAPIManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;
import com.lanravo.util.AbortSentinelFile;
import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The match jobs, from the home screen's join (as its JS calls it) to the result on the server. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {

    /**
     * JUnit builds a new instance per test, so every test gets its own Host and server.
     */
    private final Host host = new Host();
    /**
     * This is set by play(), or directly from join() in tests that do not go through play().
     */
    private String mMatchId;

    @After
    public void tearDown() {
        host.finishAll();  // the process goes to the background before the next test's starts
        // Main-looper tasks due within the next second run before the host is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.stop();
    }

    @Test
    public void joinStartsTheGameWithTheMatch() throws Exception {
        // Tournament "1" is joined, and the returned activity is the game the SDK started with the
        // match.
        Activity game = play("1");
        assertEquals(mMatchId, LanravoContext.getCurrentMatch().getId());
        assertEquals(mMatchId, LanravoPreferences.instance().getPendingMatch().second.getId());
        // The unintentional-abort sentinel file exists while the match runs.
        assertTrue(AbortSentinelFile.exists(game, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT));
        assertTrue(game.getIntent().getBooleanExtra(LanravoActivity.START_MATCH_INTENT_EXTRA, false));
        assertTrue(Host.screen(game).contains("Match " + mMatchId + ": tap, then submit"));
        // The server still shows the match as started, because nothing has been reported yet.
        assertEquals("PENDING: STARTED", host.server.matchResult(mMatchId));

        // the match the game's intent carries keeps its seeds and strategy through a Parcel, as a device passes it
        Match sent = game.getIntent().getParcelableExtra(LanravoActivity.MATCH_DATA_INTENT_EXTRA);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        // The parcel is rewound to the start; otherwise the read would begin past the written
        // data.
        parcel.setDataPosition(0);
        // Match's class loader is passed so the Parcelable creator can be found when reading.
        Match received = parcel.readParcelable(Match.class.getClassLoader());
        // The parcel is recycled only after the read, since recycling clears its data.
        parcel.recycle();
        assertArrayEquals(sent.getRandomNumberSeeds(), received.getRandomNumberSeeds());
        assertTrue(received.isStrategyMersenne());
    }

    @Test
    public void aUnityGameGetsTheMatchInUnityMessages() throws Exception {
        // Home comes up first. Its flag is set afterwards, as the existing comment says, and
        // before the join so the SDK reads it when starting the game.
        HomeActivity home = home(host);
        // a Unity game's manifest (set once home is up: the example game itself is no Unity player)
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName())
                .applicationInfo.metaData.putString("lanravo_is_unity", "true");
        mMatchId = join(host, home, "1");
        // getNextStartedActivity consumes the queued intent, so this is the game start that the
        // join caused.
        Intent unity = shadowOf(host.app).getNextStartedActivity();
        assertTrue(unity.getBooleanExtra("com.lanravo.sdk.START_MATCH", false));
        assertTrue(home.isFinishing());
        List<String> sent = new ArrayList<>();
        // Each recorded Unity message is an array of object name, method name and payload. Here
        // they are joined as "object.method", in the order they were sent.
        for (String[] message : UnityPlayer.SENT_MESSAGES) {
            sent.add(message[0] + "." + message[1]);
        }
        // The exact list checks that OnMatchWillBegin comes before LanravoMatchStarted, and that
        // no other messages were sent.
        assertEquals("[LanravoDelegate.OnMatchWillBegin, LanravoDelegate.LanravoMatchStarted]", sent.toString());
        assertTrue(UnityPlayer.SENT_MESSAGES.get(0)[2].contains("\"id\":\"" + mMatchId + "\""));
    }

    @Test
    public void theGameReadsItsMatch() throws Exception {
        // Tournament "2" is used for its name and rules. The expected values are the server's data
        // for that tournament.
        Activity game = play("2");
        assertTrue(Lanravo.isMatchInProgress());
        MatchInfo info = Lanravo.getMatchInfo(game);
        assertEquals(mMatchId, info.getId());
        assertEquals("Head to Head", info.getName());
        assertEquals("1", Lanravo.getMatchRules().get(MatchInfo.LANRAVO_DIFFICULTY));
        // Submitting ends the match, so isMatchInProgress goes from true to false.
        Host.click(game, "Submit");
        assertFalse(Lanravo.isMatchInProgress());
    }

    @Test
    public void submitReportsTheScoreAndShowsTheResults() throws Exception {
        // Two taps give a score of 2, which the server records as "FINISHED 2.0".
        Activity game = play("1");
        Host.click(game, "Tap");
        Host.click(game, "Tap");
        Host.click(game, "Submit");
        // follow() returns the home screen the SDK reopens after the submit.
        HomeActivity home = (HomeActivity) host.follow();
        assertEquals(123, home.getIntent().getIntExtra("plow_type", 0));
        // The React root view is attached asynchronously, so the launch options can only be read
        // after waiting for it.
        host.waitFor(() -> Host.find(home.getWindow().getDecorView(), ReactRootView.class) != null);
        Bundle launchOptions = Host.find(home.getWindow().getDecorView(), ReactRootView.class).getAppProperties();
        assertTrue(launchOptions.getBoolean("didSubmitScore") && launchOptions.getBoolean("suspendedHomeScreenState"));
        // DisplayMatchResults is emitted later than the launch, so this waits for it before
        // reading the score JSON.
        host.waitFor(() -> results(home) != null);
        assertTrue(results(home).contains("\"score\":2"));
        assertEquals("COMPLETED: FINISHED 2.0", host.server.matchResult(mMatchId));
        // The pending match is cleared once the report has gone through.
        assertEquals(null, LanravoPreferences.instance().getPendingMatch());
    }

    @Test
    public void abortGivesTheMatchUp() throws Exception {
        // Abort in the game is an intentional abort, unlike the background case below.
        Host.click(play("1"), "Abort");
        host.follow();
        host.waitFor(() -> host.server.matchResult(mMatchId).startsWith("COMPLETED"));
        assertEquals("COMPLETED: ABORTED INTENTIONAL", host.server.matchResult(mMatchId));
    }

    @Test
    public void exitAndBackReturnToTheGame() throws Exception {
        // exitLanravo is called on the module as the JS would. It reopens the game with the
        // EXIT_MATCH extra.
        Host.react(home(host)).getNativeModule(LanravoModule.class).exitLanravo();
        Activity game = host.follow();
        assertTrue(game.getIntent().getBooleanExtra("com.lanravo.sdk.EXIT_MATCH", false));
        Host.click(game, "Play");
        Activity home = host.follow();
        // Any screens started before home, such as loading ones, are followed past until the home
        // screen appears.
        while (!(home instanceof HomeActivity)) {
            home = host.follow();
        }
        // Back from home returns to the game with EXIT_MATCH set and finishes home.
        home.onBackPressed();
        assertTrue(host.follow().getIntent().getBooleanExtra("com.lanravo.sdk.EXIT_MATCH", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMatchLeftInTheBackgroundIsAbortedOnTheNextLaunch() throws Exception {
        play("1");
        host.finishAll();  // the game goes to the background...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.restartProcess();  // ...and the system kills it there
        // A fresh launch from the game's Play finds the match left pending and reports it as
        // backgrounded.
        Host.click(host.start(ExampleGameActivity.class, new Intent()), "Play");
        host.follow();
        host.waitFor(() -> host.server.matchResult(mMatchId).startsWith("COMPLETED"));
        assertEquals("COMPLETED: ABORTED BACKGROUNDED", host.server.matchResult(mMatchId));
    }

    @Test
    public void aMatchLeftInTheBackgroundIsAbortedOnALaunchWithThePackagedBundle() throws Exception {
        host.server.setSetting("ota.load.force.packaged", "true");  // the launch skips its downloads, not its checks
        // The earlier test is rerun with the packaged-bundle setting on, so the abort check is
        // covered on both launch paths.
        aMatchLeftInTheBackgroundIsAbortedOnTheNextLaunch();
    }

    @Test
    public void aGameRestartedWithoutItsMatchShowsPlay() {
        // The intent asks to start a match but carries no match data. The game falls back to its
        // Play screen.
        Activity game = host.start(ExampleGameActivity.class, new Intent().putExtra(LanravoActivity.START_MATCH_INTENT_EXTRA, true));
        // The screen text is the failure message, so a failing assertion shows what was on screen.
        assertTrue(Host.screen(game), Host.screen(game).contains("Play"));
    }

    @Test
    public void theNextLaunchWelcomesThePlayerBack() throws Exception {
        // A match is completed first, so the next launch has history to welcome the player back
        // to.
        Host.click(play("1"), "Submit");
        host.follow();
        host.waitFor(() -> host.server.matchResult(mMatchId).startsWith("COMPLETED"));
        LanravoUserPreferences.instance(host.app).setSeenFTUE(true);  // the player has been through the first-time experience
        // A restarted process makes the next start a real new launch, not a return to a running
        // app.
        host.restartProcess();
        Activity screen = host.start(ExampleGameActivity.class, new Intent());
        Host.click(screen, "Play");
        while (!(screen instanceof HomeActivity)) {
            screen = host.follow();
        }
        HomeActivity home = (HomeActivity) screen;
        assertTrue(Host.react(home).getEmittedEvents().toString().contains("DisplayWelcomeBack"));
        List<MatchSummaryEvent> summaries = new ArrayList<>();
        // This Otto subscriber collects MatchSummaryEvents. It is registered before the module
        // call so none are missed.
        Object subscriber = new Object() {
            @Subscribe
            public void onSummary(MatchSummaryEvent event) {
                summaries.add(event);
            }
        };
        SingletonBus.INSTANCE.register(subscriber);
        // The summary map has the prize fields the JS passes. Only its shape matters to this test.
        WritableNativeMap summary = new WritableNativeMap();
        summary.putInt("cashPrize", 0);
        summary.putInt("zPrize", 0);
        summary.putInt("ticketzPrize", 2);
        // The player's match list is fetched from the server with the SDK's token and turned into
        // a bridge array, the same route the JS takes.
        Host.react(home).getNativeModule(LanravoModule.class).displayWelcomeBackResults(
                (WritableNativeArray) readable(get(host, home, "/v1/users/" + LanravoPreferences.instance().getCurrentUserId() + "/matches")), summary);
        // Idling delivers the bus post before the list is read.
        host.idle();
        assertEquals(mMatchId, summaries.get(0).matches.get(0).getId());
    }

    @Test
    public void aSecondSubmitFindsNoMatchAndSendsNothing() throws Exception {
        Activity game = play("1");
        Host.click(game, "Submit");
        // The second Submit finds no match: getMatchInfo is null, and it starts no activity and
        // sends no report.
        Host.click(game, "Submit");
        assertEquals(null, Lanravo.getMatchInfo(game));
        // Exactly one home start was queued: the first getNextStartedActivity gives HomeActivity,
        // and the next gives null.
        assertEquals(HomeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        host.waitFor(() -> host.server.matchResult(mMatchId).startsWith("COMPLETED"));
        // With no taps the reported score is 0, so the server records "FINISHED 0.0".
        assertEquals("COMPLETED: FINISHED 0.0", host.server.matchResult(mMatchId));
    }

    @Test
    public void aFailedScoreReportIsKeptAndRetried() throws Exception {
        Activity game = play("1");
        // The server fails only the next score report. The first submit fails, and the retry from
        // the alert succeeds.
        host.server.failScoreReports(1);
        Host.click(game, "Tap");
        Host.click(game, "Submit");
        host.follow();
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the failed report, the match is still pending locally and still started on the
        // server.
        assertEquals(mMatchId, LanravoPreferences.instance().getPendingMatch().second.getId());
        assertEquals("PENDING: STARTED", host.server.matchResult(mMatchId));
        // The alert's positive button sends the kept score again. One tap gives "FINISHED 1.0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> host.server.matchResult(mMatchId).startsWith("COMPLETED"));
        assertEquals("COMPLETED: FINISHED 1.0", host.server.matchResult(mMatchId));
    }

    @Test
    public void theJsAbortsOrReportsTheMatchItJoined() throws Exception {
        HomeActivity home = home(host);
        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        // Two matches are joined on the same tournament. The first is aborted and the second is
        // reported, each passed back as the bridge map the JS holds.
        JsonObject aborted = new JsonParser().parse(joined(host, home, "1")).getAsJsonObject();
        module.abortMatch((ReadableMap) readable(aborted));
        // This consumes the game start queued by the first join. Without it, the second join's
        // wait on peekNextStartedActivity would pass at once on the old intent.
        shadowOf(host.app).getNextStartedActivity();
        JsonObject reported = new JsonParser().parse(joined(host, home, "1")).getAsJsonObject();
        // A score of "3" as a string is recorded by the server as "FINISHED 3.0".
        module.reportScore((ReadableMap) readable(reported), "3");
        host.waitFor(() -> host.server.matchResult(reported.get("id").getAsString()).startsWith("COMPLETED"));
        assertEquals("COMPLETED: FINISHED 3.0", host.server.matchResult(reported.get("id").getAsString()));
        assertEquals("COMPLETED: ABORTED INTENTIONAL", host.server.matchResult(aborted.get("id").getAsString()));
    }

    /** Plays up to the home screen, joins the tournament there and returns the game the SDK starts. */
    private Activity play(String tournamentId) throws Exception {
        mMatchId = join(host, home(host), tournamentId);
        return host.follow();
    }

    /** Joins the tournament as the home screen's JS does, once the SDK has started the game; the match id. */
    public static String join(Host host, HomeActivity home, String tournamentId) throws Exception {
        // The "id" field of the match JSON handed to the JS is the match id.
        return new JsonParser().parse(joined(host, home, tournamentId)).getAsJsonObject().get("id").getAsString();
    }

    /** Joins the tournament as {@link #join} does; the match JSON the SDK hands the JS. */
    private static String joined(Host host, HomeActivity home, String tournamentId) throws Exception {
        // One-slot arrays let the callback lambdas store a result. An error becomes a string
        // starting with "error " rather than a match object, so callers expecting JSON fail on it.
        Object[] joined = new Object[1];
        // The tournament is fetched from the server and converted to a bridge map, as the JS would
        // pass it to joinMatch.
        Host.react(home).getNativeModule(ReactVersusManagerModule.class).joinMatch(
                (ReadableMap) readable(get(host, home, "/v1/tournaments/" + tournamentId)),
                args -> joined[0] = "error " + args[1], args -> joined[0] = args[0]);
        // This waits for both the callback and a started activity. peekNextStartedActivity does
        // not consume the intent, so the caller's follow still finds the game.
        host.waitFor(() -> joined[0] != null && shadowOf(host.app).peekNextStartedActivity() != null);
        return (String) joined[0];
    }

    public static HomeActivity home(Host host) {
        // Storage and fine-location permissions are granted and a GPS fix is simulated before
        // playToHome, so a location is available whenever the app asks for one.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        // The fix is stamped with the current time, so it is a fresh location rather than an old
        // one.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return host.playToHome();
    }

    private static String results(HomeActivity home) {
        // Emitted events are scanned in order and the payload of the first DisplayMatchResults is
        // returned. Until that event exists this returns null, which is what the waitFor calls
        // poll on.
        for (Pair<String, Object> event : Host.react(home).getEmittedEvents()) {
            if ("DisplayMatchResults".equals(event.first)) {
                return (String) event.second;
            }
        }
        return null;
    }

    /** What the home screen's JS fetches from the server, with the access token the SDK gives it. */
    private static JsonElement get(Host host, HomeActivity home, String path) throws Exception {
        String[] token = new String[1];
        // The token comes back through the module's callback and is sent as a bearer header, just
        // as the JS authenticates its own requests.
        Host.react(home).getNativeModule(LanravoAPIManagerModule.class).fetchAuthCredential(args -> token[0] = (String) args[0]);
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token[0]);
        // The response body is read as UTF-8 and parsed into a tree for readable().
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
    }

    /** JSON as the JS bridge hands it over (whole numbers, strings, booleans, maps, arrays of maps). */
    private static Object readable(JsonElement json) {
        // A top-level array becomes a bridge array of maps, with each item converted as a map.
        if (json.isJsonArray()) {
            WritableNativeArray array = new WritableNativeArray();
            json.getAsJsonArray().forEach(item -> array.pushMap((ReadableMap) readable(item)));
            return array;
        }
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                map.putMap(entry.getKey(), (ReadableMap) readable(value));
            } else if (value.isJsonArray() && (value.getAsJsonArray().size() == 0 || value.getAsJsonArray().get(0).isJsonObject())) {
                map.putArray(entry.getKey(), (WritableNativeArray) readable(value));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                map.putBoolean(entry.getKey(), value.getAsBoolean());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // Every number is stored with getAsInt, so 2.5 becomes 2, matching the whole
                // numbers the bridge side expects.
                map.putInt(entry.getKey(), value.getAsInt());
            } else if (value.isJsonPrimitive()) {
                map.putString(entry.getKey(), value.getAsString());
            }
        }
        return map;
    }
}
