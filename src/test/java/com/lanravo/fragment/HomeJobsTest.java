/*
 * Tests home-screen jobs as the home screen's JS starts them. home() reaches HomeActivity, records
 * the signed-in user's id and returns the screen's LanravoModule. Each test then calls
 * gotoDestination or another module method, waits for the fragment shown, and checks its views
 * against state held by host.server. failNext injects single server errors to check what a screen
 * keeps or clears after a failure. pick paces the main thread against the server's request counts,
 * and DeviceContacts serves fixed cursors registered by contact, so the contacts job reads known
 * rows.
 */
package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;
import com.lanravo.userBalance.BalanceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.IntStream;

/** Home screen jobs, each started as the home screen's JS starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Host host = new Host();
    /**
     * Set by home(), so every test must call home() before using home or userId.
     */
    private HomeActivity home;
    private String userId;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Assigns home and userId before returning the module, so callers can use both right away.
     */
    private LanravoModule home() {
        home = host.playToHome();
        userId = LanravoUserPreferences.instance(host.app).getUser().getId();
        return Host.react(home).getNativeModule(LanravoModule.class);
    }

    @Test
    public void accountBalanceListsTransactionsByCategoryPageByPage() {
        LanravoModule module = home();
        host.server.playPractice(userId, 55);  // 55 ticketz prizes after the sign-up Z
        module.gotoDestination("AccountBalance", null, null);
        UserTransactionsFragment balance = host.shown(home, UserTransactionsFragment.class);
        ListView list = balance.getView().findViewById(R.id.balanceListView);
        // The first page holds 50 of the 56 transactions.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 50);
        host.server.failNext("/v1/users/" + userId + "/transactions");
        list.setSelection(49);  // scrolled to the end: the next page fails, the rows stay
        // Two GETs counted and no request in flight means the failing page has answered.
        host.waitFor(() -> host.server.getRequestCount("GET /v1/users/" + userId + "/transactions") == 2 && !Host.requesting());
        host.idle();
        assertEquals(50, list.getAdapter().getCount());
        list.setSelection(0);
        // Moving back to the top and then to the end again makes the list ask for the next page
        // once more.
        list.setSelection(49);  // scrolled to the end again: the next page
        // 50 earlier rows plus the remaining 6 give 56: the 55 prizes and the sign-up Z.
        host.waitFor(() -> list.getAdapter().getCount() == 56);
        assertEquals("100", ((TextView) balance.getView().findViewById(R.id.skz_home_footer_z)).getText().toString());

        Spinner categories = balance.getView().findViewById(R.id.spinnerTransactions);
        // Position 2 of the category spinner is Z, which the pick below uses.
        assertEquals("Z", categories.getItemAtPosition(2));
        // the user picks Z (as the spinner reports a pick: Robolectric's setSelection would report it twice)
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 2, 2);
        // Filtering by Z leaves only the sign-up row, whose amount is 100.
        host.waitFor(() -> list.getAdapter().getCount() == 1);
        BalanceItem signUp = (BalanceItem) list.getAdapter().getItem(0);
        assertEquals("Z 100", signUp.type + " " + signUp.amount);
        host.server.failNext("/v1/users/" + userId + "/transactions");
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 0, 0);  // a server error: no rows
        // A failing first page for a new category clears the list instead of keeping the old rows.
        host.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void trophiesClaimOwnThroughTheTutorialAndShowAnotherPlayers() {
        LanravoModule module = home();
        host.server.playPractice(userId, 1);  // "First Match" is awarded
        // Two unclaimed trophies are set, so the claim can be seen to lower the count by one.
        LanravoUserPreferences.instance(host.app).setUnclaimedTrophies(2);
        module.gotoDestination("Trophies", null, null);
        TrophyHomeFragment trophies = host.shown(home, TrophyHomeFragment.class);
        host.shownDialog(home, "tutorial").findViewById(R.id.skz_trophy_tutorial_button).performClick();  // claims the top trophy
        host.shownDialog(home, "claimed").findViewById(R.id.skz_trophy_ok).performClick();
        // Waits until the claimed dialog is removed, so the claim has finished before the checks.
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("claimed") == null);
        assertEquals("CLAIMED", host.server.state(userId, "trophies").getAsJsonArray().get(0).getAsJsonObject().get("state").getAsString());
        // The balance grows from the sign-up's 100 Z to 105, so the claimed trophy gave 5 Z.
        assertEquals(105, host.server.state(userId, "user").getAsJsonObject().get("z_balance").getAsInt());
        assertEquals(1, LanravoUserPreferences.instance(host.app).getUnclaimedTrophies());  // one taken off per claim
        assertEquals(2, trophies.getAdapter().getItemCount());  // the upcoming ones left

        // A second player whose trophy list then shows one item.
        String other = host.server.createPlayer(1);
        WritableMap props = new WritableNativeMap();
        props.putString("user_id", other);
        host.server.failNext("/v1/users/" + other + "/trophies");
        // The user_id prop opens the other player's trophies instead of the user's own.
        module.gotoDestination("Trophies", null, props);
        GeneralTrophiesFragment others = host.shown(home, GeneralTrophiesFragment.class);
        host.shownDialog(home, GeneralAlertDialog.TAG).findViewById(R.id.skz_error_button_retry).performClick();  // a server error: retry
        host.waitFor(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 1);
        // The screen names the other player as Player followed by their id.
        host.waitFor(() -> Host.screen(home).contains("Player" + other));
    }

    @Test
    public void shoutoutsActivateAnOwnedOneAndBuyOneWithZ() {
        LanravoModule module = home();
        module.gotoDestination("PurchaseTaunt", null, null);
        // Adapter positions in these steps are twice the server index: position 0 is entry 0, 4 is
        // entry 2, 2 is entry 1.
        pick(0, false);  // "Good game!" is free, so owned
        host.waitFor(() -> host.server.state(userId, "shoutouts").getAsJsonArray().get(0).getAsJsonObject().get("active").getAsBoolean());
        // A successful pick closes the shoutouts screen.
        host.waitFor(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof ShoutoutsFragment));
        assertTrue(Host.react(home).getEmittedEvents().toString().contains("ProfileWasUpdated"));

        module.gotoDestination("PurchaseTaunt", null, null);
        pick(4, true);  // "Rematch?" for 50 Z
        host.waitFor(() -> host.server.state(userId, "shoutouts").getAsJsonArray().get(2).getAsJsonObject().get("active").getAsBoolean());
        // 100 Z minus the 50 Z price leaves 50.
        assertEquals(50, host.server.state(userId, "user").getAsJsonObject().get("z_balance").getAsInt());

        module.gotoDestination("PurchaseTaunt", null, null);
        // Clearing the active network makes the app see no connection.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapShoutout(2);  // offline: the screen says so and buys nothing
        assertTrue(Host.screen(home) + "", host.shownDialog(home, GeneralAlertDialog.TAG) != null);
        // Entry 1, shown at position 2, stays unowned after the offline tap.
        assertEquals(false, host.server.state(userId, "shoutouts").getAsJsonArray().get(1).getAsJsonObject().get("owned").getAsBoolean());
    }

    /**
     * Taps the shoutout (and buys it), and runs the main thread on only once each request of the pick has
     * answered. A pick refreshes the list and updates the user at once, and the update's answer closes the
     * screen: a refresh answered after the close would reach a detached fragment (left as the code has it).
     */
    private void pick(int position, boolean buy) {
        // The server index is position / 2, so position 4 reads the id of shoutout 2.
        String id = host.server.state(userId, "shoutouts").getAsJsonArray().get(position / 2).getAsJsonObject().get("id").getAsString();
        // The requests in the order they are sent: the tap's PATCH of the shoutout, then the
        // pick's refresh GET and user PATCH.
        String[] requests = {"PATCH /v1/users/" + userId + "/shoutouts/" + id, "GET /v1/users/" + userId + "/shoutouts", "PATCH /v1/users/" + userId};
        // Counts taken before the tap; a request counts as sent once its count differs from these.
        int[] before = Arrays.stream(requests).mapToInt(host.server::getRequestCount).toArray();
        tapShoutout(position);
        if (buy) {
            ((AlertDialog) host.shownDialog(home, "shoutout_purchase_dialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.idle();  // the dialog's button answers by a message
        }
        for (int sent : new int[] {1, 3}) {  // the tap's request, then the pick's two
            long end = System.currentTimeMillis() + 10000;
            // Loops until each of the first sent requests has changed its count and none is in
            // flight, polling every 20 ms and failing after 10 seconds.
            while (IntStream.range(0, sent).anyMatch(i -> host.server.getRequestCount(requests[i]) == before[i]) || Host.requesting()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                LockSupport.parkNanos(20_000_000);
            }
            LockSupport.parkNanos(50_000_000);  // each answer's callback is posted just after its thread goes idle
            host.idle();
        }
    }

    private void tapShoutout(int position) {
        ShoutoutsFragment shoutouts = host.shown(home, ShoutoutsFragment.class);
        // The view holder only exists once the RecyclerView has laid out that position.
        host.waitFor(() -> shoutouts.getRecyclerView().findViewHolderForAdapterPosition(position) != null);
        shoutouts.getRecyclerView().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.skz_shoutout_item).performClick();
    }

    @Test
    public void friendsInviteDeviceContactsAndShare() {
        LanravoModule module = home();
        module.gotoDestination("Friends", null, null);
        FriendsFragment friends = host.shown(home, FriendsFragment.class);
        // The invitation text, with its $10.00 figure, only appears after the server's answer.
        host.waitFor(() -> Host.screen(home).contains("$10.00"));
        friends.getView().findViewById(R.id.inviteButton).performClick();
        Intent invite = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps the invite text, which carries the code INV followed by the
        // user's id.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("INV" + userId));

        Object[][] result = new Object[1][];
        module.getDeviceContacts(args -> result[0] = args);  // not allowed yet
        host.waitFor(() -> result[0] != null);
        // Without the permission, the callback's first argument is the SKZContactsNeedPermission
        // code.
        assertEquals("SKZContactsNeedPermission", result[0][0]);
        module.requestContactsPermission(args -> result[0] = args);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS);  // the user allows it
        // The grant and the result are delivered by hand, as the system would after the user's
        // choice, and the pending callback then gets true.
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, result[0][0]);
        // Registers DeviceContacts under the contacts authority, so the app's contact queries
        // reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        contact(ContactsContract.Contacts.CONTENT_URI, "_id", "display_name", 7L, "Ann Lee");
        // Raw contact 70 links contact 7 to the phone row and the email row that follow.
        contact(ContactsContract.RawContacts.CONTENT_URI, "_id", "contact_id", 70L, 7L);
        contact(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "raw_contact_id", "data1", 70L, "555-0100");
        contact(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "raw_contact_id", "data1", 70L, "ann@example.com");
        result[0] = null;
        module.getDeviceContacts(args -> result[0] = args);
        host.waitFor(() -> result[0] != null);
        // The second callback argument holds the contacts that were read.
        String contacts = result[0][1].toString();
        assertTrue(contacts, contacts.contains("Ann") && contacts.contains("555-0100") && contacts.contains("ann@example.com"));

        module.presentShareView("My score", "Beat this", "https://example.com", "", true);
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beat this", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared file is offered through the app's file provider URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains(".com.lanravo.fileprovider"));

        host.server.stop();  // offline: the invitation kept from the last visit
        module.gotoDestination("Friends", null, null);
        // The invitation text must still show with the server stopped.
        host.waitFor(() -> Host.screen(home).contains("$10.00"));
    }

    /**
     * Each URI gets a one-row table with an id column and a value column; a later call for the
     * same URI replaces it.
     */
    private void contact(Uri uri, String idColumn, String column, Object id, Object value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{idColumn, column});
        cursor.addRow(new Object[]{id, value});
        DeviceContacts.tables.put(uri, cursor);
    }

    /** The device's contacts, as the contacts provider serves them. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static, so contact can fill it without holding the provider instance that Robolectric
         * created.
         */
        static final Map<Uri, MatrixCursor> tables = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order, and returns null for a URI with no table.
            return tables.get(uri);
        }

        /**
         * The other operations only satisfy the ContentProvider contract and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
