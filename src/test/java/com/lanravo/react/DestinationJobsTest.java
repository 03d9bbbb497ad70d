/*
 * Drives the native LanravoModule the way the home screen's JavaScript does and checks what each
 * call opens, emits or stores. Each test first plays to the home screen through a Host made fresh
 * for that test. Three helpers read results back: opened() names the newest fragment that is not
 * the progress spinner, lastEvent() gives the newest event emitted to JavaScript, and user() gives
 * the stored user. Destinations, the coin shower, promo codes, replays, the debug menu, payments,
 * ads and username changes each get their own test.
 */
package com.lanravo.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.PromoCode;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DestinationJobsTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * Both fields stay null until playToHome() sets them, so every test calls it before using home
     * or module.
     */
    private HomeActivity home;
    private LanravoModule module;

    /** Plays the example game to the home screen, whose JS then calls the native modules. */
    private void playToHome() {
        home = host.playToHome();
        // The module comes from Host.react(home), so module calls in a test act on the home screen
        // just reached.
        module = Host.react(home).getNativeModule(LanravoModule.class);
    }

    /**
     * Runs after every test, whether it passed or failed, so a failing assertion still stops the
     * host.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /** The fragment the home screen added last (a pushed screen or a dialog), past the progress spinner. */
    private String opened() {
        // host.idle() runs before the fragments are read, so the answer reflects work that the
        // preceding call started.
        host.idle();
        // Copies the list so removeIf edits the copy and leaves the manager's own list alone.
        List<Fragment> fragments = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        fragments.removeIf(fragment -> fragment instanceof ProgressModalDialog);
        // Returns the literal "none" when nothing is left, or only spinners. Otherwise it returns
        // the simple class name of the last entry, e.g. "FAQFragment" after
        // gotoDestination("FAQ").
        return fragments.isEmpty() ? "none" : fragments.get(fragments.size() - 1).getClass().getSimpleName();
    }

    private Pair<String, Object> lastEvent() {
        List<Pair<String, Object>> events = Host.react(home).getEmittedEvents();
        // Throws IndexOutOfBoundsException when nothing has been emitted yet, so call it only
        // after a call that emits.
        return events.get(events.size() - 1);
    }

    private User user() {
        return LanravoUserPreferences.instance(home).getUser();
    }

    /** Presses a button of the home screen as a finger does: down, then the click. */
    private void press(int id) {
        View button = home.findViewById(id);
        // The ACTION_DOWN at (1, 1) is sent before performClick, so the button sees a touch as
        // well as the click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.performClick();
        host.idle();
    }

    /**
     * Builds a React map from alternating key, value arguments, and the value's runtime type picks
     * the putter. Numbers go through intValue, so a Long keeps only its low 32 bits. A value of
     * any other type, null included, is skipped and its key is never written.
     */
    private static WritableMap map(Object... keysAndValues) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof String) map.putString((String) keysAndValues[i], (String) value);
            else if (value instanceof Boolean) map.putBoolean((String) keysAndValues[i], (Boolean) value);
            else if (value instanceof Number) map.putInt((String) keysAndValues[i], ((Number) value).intValue());
            else if (value instanceof WritableMap) map.putMap((String) keysAndValues[i], (WritableMap) value);
            else if (value instanceof WritableArray) map.putArray((String) keysAndValues[i], (WritableArray) value);
        }
        return map;
    }

    @Test
    public void everyAdvertisedDestinationOpensItsScreen() {
        playToHome();
        // Each row pairs a destination name for gotoDestination with the simple class name
        // opened() must then report.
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
            // The destination name is the assertion message, so a failure names the row that
            // broke.
            assertEquals(row[0], row[1], opened());
        }
        // Withdraw opens no screen; it emits switchToTab with STORE instead.
        module.gotoDestination("Withdraw", null, null);
        host.idle();
        assertEquals(Pair.create("switchToTab", (Object) "STORE"), lastEvent());
        // Logout leaves the home screen, and the activity returned by host.follow() must be
        // LoadingActivity.
        module.gotoDestination("Logout", null, null);
        assertEquals(LoadingActivity.class, host.follow().getClass());
    }

    @Test
    public void achievementsMenuOpensTrophiesAndTicketz() {
        playToHome();
        // Ticketz opens no fragment, so only the DisplayTicketz event shows it was handled.
        module.gotoDestination("Ticketz", null, null);
        assertEquals("DisplayTicketz", lastEvent().first);
        module.gotoDestination("AchievementsMenu", null, null);
        assertEquals("AchievementsFragment", opened());
        // The trophies button leads on to TrophyHomeFragment, so the menu is opened again
        // afterwards to reach its ticketz button.
        press(R.id.achievements_menu_trophies_button);
        assertEquals("TrophyHomeFragment", opened());
        module.gotoDestination("AchievementsMenu", null, null);
        assertEquals("AchievementsFragment", opened());
        // Clearing the recorded events makes the contains check below prove that the press itself
        // emitted DisplayTicketz with an empty payload.
        Host.react(home).getEmittedEvents().clear();
        press(R.id.achievements_menu_ticketz_button);
        assertTrue(Host.react(home).getEmittedEvents().contains(Pair.create("DisplayTicketz", (Object) "")));
        // A back stack count of 0 shows that the ticketz press leaves no pushed screen behind.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void coinShowerRainsTheThemesCoinIconOnHome() {
        playToHome();
        List<View> coins = new ArrayList<>();  // each coin is removed again when its flight ends
        ((ViewGroup) home.findViewById(R.id.frame_parent_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                coins.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Asks for three coins that fly from (100, 300) to (20, 40) and end 20 wide. Only the
        // count and the drawable are checked.
        module.showCoinShower(map("coinCount", 3, "startPoint", map("x", 100, "y", 300),
                "endPoint", map("x", 20, "y", 40), "endSize", map("width", 20)));
        // Waiting for three additions works even though each coin is removed again when its flight
        // ends.
        host.waitFor(() -> coins.size() == 3);
        assertTrue(((ImageView) coins.get(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void promoCodeCongratulationsAndTheUpdatedUser() {
        playToHome();
        // The Z balance before the claim; the last check expects exactly 25 more.
        long z = user().getZBalance();
        // the JS claims the code (PATCH /v1/promos/WELCOME25), then hands the server's answer over
        PromoCode[] claimed = new PromoCode[1];
        // Claims through the app's API client, so the values handed to the module come from the
        // server's answer rather than from the test.
        LanravoApplicationDelegate.getApiClient().api().claimPromoCode("WELCOME25", new PromoCode(), new retrofit.Callback<PromoCode>() {
            public void success(PromoCode promoCode, retrofit.client.Response response) {
                claimed[0] = promoCode;
            }

            public void failure(retrofit.RetrofitError error) {
                // A failure callback fails the test, with the Retrofit error as the cause.
                throw new AssertionError(error);
            }
        });
        // Retrofit answers asynchronously, so the test waits until success has filled claimed[0].
        host.waitFor(() -> claimed[0] != null);
        module.showPromoCodeGrantedCongrats(map("type", claimed[0].getType(), "code", claimed[0].getCode(),
                "cash_amount", claimed[0].getCashAmount(), "z_amount", claimed[0].getZAmount(), "valid", true,
                "deposit_required", false));
        assertEquals("PromoClaimedDialog", opened());
        // Host.dialog() is both the text checked and the assertion message, so a failure prints
        // what the dialog actually says.
        assertTrue(Host.dialog(), Host.dialog().contains("Code WELCOME25 gives you 25 Z."));
        // The balance changes later than the dialog, so the test waits for z + 25 instead of
        // asserting it at once.
        host.waitFor(() -> user().getZBalance() == z + 25);
    }

    @Test
    public void watchAndShareAReplay() {
        playToHome();
        User me = user();
        WritableArray players = new WritableNativeArray();
        String img = host.server.getUrl() + "/img/avatar.png";
        // Player 501 is the signed-in user, with a replay file. The user id comes from the stored
        // id string and passes through map()'s intValue.
        players.pushMap(map("id", "501", "user_id", Long.parseLong(me.getId()), "name", me.getUsername(),
                "avatar_url", img, "replay_url", host.server.getUrl() + "/replays/501.mp4"));
        // Player 502 is an opponent with an empty replay_url.
        players.pushMap(map("id", "502", "user_id", 4242, "name", "Opponent", "avatar_url", img, "replay_url", ""));
        // Replay 77 of tournament 2, sent with an empty share URL. The share text checked below
        // joins the server URL with replay 77 and players 501 and 502.
        module.gotoReplay(map("id", "77", "tournament_id", 2, "random_number_strategy", "MERSENNE",
                "share", map("replay_url", ""), "players", players), null, null);
        host.waitFor(() -> opened().equals("WatchReplayFragment"));
        // GET /v1/tournaments/2: the winner gets 18 Z
        host.waitFor(() -> Host.screen(home).contains("18"));
        // Tapping the share label starts a chooser, and its EXTRA_INTENT holds the ACTION_SEND
        // intent that carries the link.
        Host.click(home, home.getString(R.string.skz_share_title));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(host.server.getUrl() + "/share/77/501/502", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void volumeKeySequenceOpensTheDebugMenu() {
        playToHome();
        // Stores the current UTC time and an IP address as the most recent ones; the debug menu
        // must later show that IP.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        LanravoUserPreferences.instance(home).setMostRecentIpTimeStamp(iso.format(new Date()));
        LanravoUserPreferences.instance(home).setMostRecentIP("203.0.113.7");
        // The first sequence differs from the accepted one only in its last key (up instead of
        // down), so no menu may appear. The second sequence ends with down and opens it.
        int up = KeyEvent.KEYCODE_VOLUME_UP, down = KeyEvent.KEYCODE_VOLUME_DOWN;
        for (int key : new int[]{up, up, down, down, up, down, up, up}) {
            home.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The debug menu is looked up under the tag "item"; null means it did not open.
        assertEquals("one key off: no menu", null, home.getSupportFragmentManager().findFragmentByTag("item"));
        for (int key : new int[]{up, up, down, down, up, down, up, down}) {
            home.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("DebugMenuFragment", opened());
        String screen = Host.screen(home);
        assertTrue(screen, screen.contains("203.0.113.7") && screen.contains(user().getUsername()));
        // Reads the logging flag before the toggle, so the check holds whichever state the flag
        // starts in.
        boolean logging = LanravoPreferences.instance(home).getLoggingStatus();
        Host.click(home, home.getString(R.string.skz_debug_toggle_logging));
        assertEquals(!logging, LanravoPreferences.instance(home).getLoggingStatus());
        Host.click(home, home.getString(R.string.skz_debug_menu_ok));
        host.idle();
        // Pressing OK must remove the fragment tagged "item".
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("item"));
    }

    @Test
    public void storePaymentsAnswerUnpaid() {
        // Set before playToHome so the app starts up with this server setting already in place.
        host.server.setSetting("virtual_currency_only", "true");
        playToHome();
        module.gotoDestination("Store", null, null);
        assertEquals(Pair.create("switchToTab", (Object) "STORE"), lastEvent());
        // The billing package reference must be filled by the time the store tab has been
        // requested.
        assertTrue(LanravoReactBridge.PackageLoader.sBillingPackage.get() != null);
        double cash = user().getCashBalance();
        long z = user().getZBalance();
        // PayPal's and Play Billing's screens come back as if paid: the stand-ins pay nothing
        shadowOf(home).callOnActivityResult(LanravoReactBridge.PAY_PAL_REQUEST_ID, Activity.RESULT_OK, new Intent());
        shadowOf(home).callOnActivityResult(32459, Activity.RESULT_OK, new Intent());
        // Asks for a fresh user, then waits until the progress dialog is gone, so the balances
        // read below come after the refresh.
        module.updateNativeUser();
        host.idle();
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(ProgressModalDialog.TAG) == null);
        // Cash must match exactly (delta 0), and so must Z.
        assertEquals(cash, user().getCashBalance(), 0);
        assertEquals(z, user().getZBalance());
    }

    @Test
    public void adsNeverFillAndTheCallerHearsSo() {
        playToHome();
        List<Object> heard = new ArrayList<>();
        // Each callback run records its first argument; false is expected every time.
        module.showInterstitialForAdUnit("home_interstitial", args -> heard.add(args[0]));
        host.waitFor(() -> !heard.isEmpty());
        assertEquals(false, heard.get(0));
        // No progress spinner may be left once the callback has run.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag(ProgressModalDialog.TAG));
        // Preloading and then asking to show gives a second false. The list must hold exactly two
        // entries, so neither callback may fire twice.
        module.beginLoadingInterstitialForAdUnit("home_interstitial");
        host.idle();
        module.displayPreloadedInterstitialIfLoaded(args -> heard.add(args[0]));
        host.idle();
        assertEquals(Arrays.asList(false, false), heard);
    }

    @Test
    public void changeUsernameRefusesAnEmptyFieldAndAServerError() {
        playToHome();
        String name = user().getUsername();
        module.gotoDestination("ChangeUsername", null, null);
        host.idle();
        // The dialog opened for ChangeUsername is found under that same tag.
        View dialog = home.getSupportFragmentManager().findFragmentByTag("ChangeUsername").getView();
        // Confirming with the field empty must raise the length toast.
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(home.getString(R.string.skz_username_length_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.username)).setText("a");  // the server answers 422: too short
        dialog.findViewById(R.id.confirm).performClick();
        // A refused name ends in GeneralAlertDialog, and the stored username must stay unchanged.
        host.waitFor(() -> opened().equals("GeneralAlertDialog"));
        assertEquals(name, user().getUsername());
    }
}
