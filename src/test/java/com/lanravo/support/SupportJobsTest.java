/*
 * Starts help and support screens through LanravoModule calls the way the JS does, taps and clicks
 * their views, and then checks preferences, events emitted to JS and the server's recorded state.
 * home() must be the first call in each test, because it sets home and userId, which tapMenu,
 * faqPage and the server paths rely on. Failures are injected with server.failNext on one path,
 * and each test checks that nothing was stored before the retry succeeds.
 */
package com.lanravo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.fragment.SupportMessagesFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Help and support jobs, each started as the home screen's JS starts it. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * A new Host per test instance means fresh singletons and a fresh server for each test.
     */
    private final Host host = new Host();
    /**
     * Both fields stay null until home() runs.
     */
    private HomeActivity home;
    private String userId;

    @After
    public void tearDown() {
        host.stop();
    }

    private LanravoModule home() {
        // playToHome follows each screen the SDK starts until it reaches HomeActivity.
        home = host.playToHome();
        // The signed-in user's id goes into request paths for failNext and into server.state
        // lookups.
        userId = LanravoUserPreferences.instance(host.app).getUser().getId();
        return Host.react(home).getNativeModule(LanravoModule.class);
    }

    /** Taps the help menu's item with the text, as a finger does. */
    private void tapMenu(int text) {
        // shown waits until HelpFragment fills the contents container.
        RecyclerView menu = host.shown(home, HelpFragment.class).getView().findViewById(R.id.help_menu_recycler);
        String label = home.getString(text);
        // Waits for the label to reach the screen, because the menu's items bind after the
        // fragment appears.
        host.waitFor(() -> Host.screen(home).contains(label));
        // Only the item views currently laid out are searched; an item that is not laid out ends
        // in the AssertionError below.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // A child counts only if it holds the item background container and one of its
            // TextViews shows exactly the label.
            if (item.findViewById(R.id.account_item_background_container) != null && contains(item, label)) {
                // getLeft and getTop are relative to the menu, so this is the item's centre in the
                // menu's own coordinates; an item with left 0 and width 1080 gives x = 540.
                float x = item.getLeft() + item.getWidth() / 2f;
                float y = item.getTop() + item.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point 50 ms apart go through RecyclerView's touch
                // handling as a tap, which performClick on the item would bypass.
                menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Runs the tap's effects before the caller checks for them.
                host.idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the help menu");
    }

    private static boolean contains(View view, String text) {
        if (view instanceof android.widget.TextView) {
            // contentEquals compares characters, so styled text still matches a plain label.
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        // The instanceof check in the loop condition means a view that is neither a TextView nor a
        // ViewGroup returns false.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private String faqPage() {
        WebView page = host.shown(home, FAQFragment.class).getView().findViewById(R.id.skz_faq_context_body);
        // The WebView's shadow records the last loadDataWithBaseURL call, so waiting for it means
        // the FAQ HTML has been loaded.
        host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpCentreResetsTutorialsShowsTheGameTutorialAndTheFAQ() {
        // Points the tutorial image at the test server so the image can be fetched during the
        // test.
        host.server.setSetting("tutorial_image_url", host.server.getUrl() + "/img/tutorial.png");
        LanravoModule module = home();
        // Starts from trophies seen, so the reset has a visible effect to check.
        LanravoUserPreferences.instance(host.app).setSeenTrophies(true);
        module.gotoDestination("HelpCenterMenu", null, null);
        tapMenu(R.string.skz_help_reset_tutorial);
        assertFalse(LanravoUserPreferences.instance(host.app).hasSeenTrophies());
        // The reset also tells the JS side, through an emitted ResetBasicTutorials event.
        assertTrue(Host.react(home).getEmittedEvents().toString().contains("ResetBasicTutorials"));

        tapMenu(R.string.skz_help_game_tutorial);
        // The game tutorial appears as a dialog fragment under this tag.
        host.shownDialog(home, HelpFragment.IMAGE_GAME_TAG);

        tapMenu(R.string.skz_help_faq);
        assertTrue(faqPage(), faqPage().contains("How do I play?"));

        // The page reloads asynchronously, so the section's text is waited for rather than read at
        // once.
        module.showFAQWithPageTitle("Payments");  // the JS asks for one section
        host.waitFor(() -> faqPage().contains("What can I pay with?"));
    }

    @Test
    public void contactSupportReportsAPlayerAfterTheChecks() {
        LanravoModule module = home();
        module.gotoDestination("HelpCenterMenu", null, null);
        tapMenu(R.string.skz_help_contact);  // a guest without an email is asked for an account first
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.skz_contact_us_account_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Creates a second player on the server, whose id is sent as the reported player.
        String cheat = host.server.createPlayer(0);
        WritableMap props = new WritableNativeMap();
        props.putInt("initialFunction", 2);
        props.putString("reportedPlayerId", cheat);
        props.putString("matchId", "77");
        props.putString("initialText", "Impossible score");
        // ContactUsFragment lays its root out again on every layout; frames come only with the clock
        ShadowChoreographer.setPaused(true);
        // With frames paused, the fragment's relayout loop cannot keep the looper busy.
        module.gotoDestination("ContactUs", null, props);  // the JS reports a player
        ContactUsFragment contact = host.shown(home, ContactUsFragment.class);
        EditText message = contact.getView().findViewById(R.id.ticket_text);
        // Waits until the form has been prefilled from initialText.
        host.waitFor(() -> message.getText().toString().equals("Impossible score"));
        message.setText("");
        // An empty message produces a GeneralAlertDialog and no request.
        contact.getView().findViewById(R.id.SUBMIT).performClick();  // empty message: the screen says so
        host.shownDialog(home, GeneralAlertDialog.TAG);
        message.setText("Impossible score");
        // The next request to this path fails, once.
        host.server.failNext("/v1/users/" + userId + "/support_tickets");
        contact.getView().findViewById(R.id.SUBMIT).performClick();
        host.waitFor(() -> "Failed to submit request".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the server still has no ticket.
        assertEquals(0, host.server.state(userId, "tickets").getAsJsonArray().size());

        // The same text submitted again now goes through.
        contact.getView().findViewById(R.id.SUBMIT).performClick();
        host.waitFor(() -> host.server.state(userId, "tickets").getAsJsonArray().size() == 1);
        JsonObject ticket = host.server.state(userId, "tickets").getAsJsonArray().get(0).getAsJsonObject();
        // reported_user_id goes through toString rather than getAsString, so this matches only if
        // the id is stored as a JSON number; a JSON string would print with quotes.
        assertEquals("Report a Player|Impossible score|77|" + cheat, ticket.get("subject").getAsString() + "|"
                + ticket.get("message").getAsString() + "|" + ticket.get("match_id").getAsString() + "|" + ticket.get("reported_user_id"));
        // The confirmation is an appcompat AlertDialog, not a fragment dialog.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();  // "Message sent": Ok goes back
        // Pressing Ok removes the contact fragment.
        host.waitFor(() -> !contact.isAdded());
    }

    @Test
    public void supportMessagesListAndReply() {
        LanravoModule module = home();
        // The ticket holds the user's message and one reply, so it has two comments.
        String ticket = host.server.openTicket(userId, "Payments", "My deposit is missing");
        host.server.replyToTicket(ticket, "We are looking into it");
        module.updateNativeUser();  // the JS refreshes the user: it now has support messages
        // Refreshing the user turns on the flag that makes the menu show Support Messages.
        host.waitFor(() -> LanravoUserPreferences.instance(host.app).getUser().shouldShowSupportMessages());
        module.gotoDestination("HelpCenterMenu", null, null);
        tapMenu(R.string.skz_help_support_messages);
        RecyclerView tickets = host.shown(home, SupportMessagesFragment.class).getView().findViewById(R.id.skz_messages_holder);
        host.waitFor(() -> tickets.getChildCount() == 1);
        // Setting two unread messages makes the drop from opening this ticket visible: 2 becomes
        // 1.
        LanravoUserPreferences.instance(host.app).setUnreadSupportMessages(2);  // this ticket's answer and another
        tickets.getChildAt(0).performClick();
        SupportMessageDetailsFragment details = host.shown(home, SupportMessageDetailsFragment.class);
        RecyclerView comments = details.getView().findViewById(R.id.skz_support_messages_list);
        host.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);  // the message and the answer
        // Opening the ticket with its unread answer took one off the count.
        assertEquals(1, LanravoUserPreferences.instance(host.app).getUnreadSupportMessages());

        View reply = details.getView().findViewById(R.id.support_message_reply_button);
        reply.performClick();  // opens the reply field
        ((EditText) details.getView().findViewById(R.id.skz_reply_content)).setText("Thanks, it is order 12");
        host.server.failNext("/v1/users/" + userId + "/support_tickets/" + ticket + "/comments");
        reply.performClick();  // the server fails: nothing is sent, the reply stays
        // The failed reply leaves no GeneralAlertDialog and adds nothing, so the comments are
        // still the message and the answer.
        host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) == null
                && host.server.state(userId, "comments/" + ticket).getAsJsonArray().size() == 2);
        reply.performClick();
        host.waitFor(() -> host.server.state(userId, "comments/" + ticket).getAsJsonArray().size() == 3);
        // The reply is the third comment, at index 2.
        assertEquals("Thanks, it is order 12", host.server.state(userId, "comments/" + ticket).getAsJsonArray()
                .get(2).getAsJsonObject().get("message").getAsString());
        host.shownDialog(home, GeneralAlertDialog.TAG).findViewById(R.id.skz_error_button_retry).performClick();  // "Message sent": Okay goes back

        // Closing the confirmation returns to the ticket list.
        RecyclerView read = host.shown(home, SupportMessagesFragment.class).getView().findViewById(R.id.skz_messages_holder);
        host.waitFor(() -> read.getChildCount() == 1);
        read.getChildAt(0).performClick();  // the ticket, read now, is no longer counted
        RecyclerView again = host.shown(home, SupportMessageDetailsFragment.class).getView().findViewById(R.id.skz_support_messages_list);
        host.waitFor(() -> again.getAdapter() != null);
        // Reopening a ticket already read leaves the count at 1.
        assertEquals(1, LanravoUserPreferences.instance(host.app).getUnreadSupportMessages());

        module.gotoDestination("HelpCenterMenu", null, null);
        tapMenu(R.string.skz_help_reset_tutorial);  // a notice without a listener: Ok only closes it
        // The reset notice has no listener, so Ok only closes it and the screen stays where it
        // was.
        host.shownDialog(home, GeneralAlertDialog.TAG).findViewById(R.id.skz_error_button_ok).performClick();
        host.idle();
        // The help menu is still in the contents container after the notice closes.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof HelpFragment);
    }
}
