/*
 * Runs the account flows of the home screen under Robolectric: sign-in with a password reset,
 * switching accounts, logging out, changing the username and password, uploading an avatar and
 * verifying an email. Each test seeds users on the Host's server, plays to the home screen, and
 * opens a screen through the LanravoModule the JS calls. It drives that screen's fragment by view
 * id, then checks the stored user, the server's user record and the saved credentials. Fragments
 * and alerts are looked up on demand and are null until shown, so tests idle or wait before
 * reading them.
 */
package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh host and server, stopped in
     * tearDown.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void forgotPasswordThenSignIn() {
        // The account is given an email so the reset request has somewhere to send.
        String alice = host.server.addUser("alice", "secret1");
        host.server.setEmail(alice, "alice@example.com");
        HomeActivity home = home();
        // The anonymous user's id is kept to check that it is archived after the sign-in.
        String anonymous = user().getId();
        module(home).launchSignIn();
        host.idle();
        SignInFragment signIn = fragment(home, SignInFragment.class);
        click(signIn, R.id.sign_in_forgot_password);
        // Idling runs the fragment transaction that adds ForgotLoginDialog.
        host.idle();
        AlertDialog forgot = (AlertDialog) fragment(home, ForgotLoginDialog.class).getDialog();
        // The dialog's field is built in code without an id, so it is found by type in the window.
        Host.find(forgot.getWindow().getDecorView(), EditText.class).setText("alice");
        // The button click goes through the handler set when the dialog was shown, so the request
        // is sent and the success alert follows.
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> alert(home) != null);
        assertEquals(home.getString(R.string.skz_password_reset_sent), alert(home));
        // Each sent email is recorded as the address, a space, then the rest of the record.
        assertTrue(host.server.getSentEmails().get(0).startsWith("alice@example.com "));

        // The sign-in fragment is still there under the dialog and is filled in directly.
        type(signIn, R.id.UserNameField, "alice");
        type(signIn, R.id.sign_in_password, "secret1");
        click(signIn, R.id.sign_in);
        assertEquals(HomeActivity.class, host.follow().getClass());
        assertEquals(alice, user().getId());
        // Signing in from the anonymous account archives that account on the server.
        assertTrue(host.server.getUserRecord(anonymous).get("archived").getAsBoolean());
        // The password is saved in AccountAuthController under the username.
        assertEquals("secret1", AccountAuthController.getInstance(host.app).getUserCredential("alice"));
    }

    @Test
    public void aRegisteredPlayerSignsInToAnotherAccountAndBack() {
        String alice = host.server.addUser("alice", "secret1");
        String bob = host.server.addUser("bob", "secret2");
        HomeActivity bobsHome = signIn(signIn(home(), "alice", "secret1"), "bob", "secret2");
        assertEquals(bob, user().getId());
        // Switching away from a registered account leaves it unarchived, unlike the anonymous one
        // in the first test.
        assertFalse(host.server.getUserRecord(alice).get("archived").getAsBoolean());
        signIn(bobsHome, "alice", "secret1");
        assertEquals(alice, user().getId());
    }

    /** Signs in from the home screen's sign-in screen; the home screen it opens. */
    private HomeActivity signIn(HomeActivity home, String username, String password) {
        module(home).launchSignIn();
        host.idle();
        SignInFragment signIn = fragment(home, SignInFragment.class);
        type(signIn, R.id.UserNameField, username);
        type(signIn, R.id.sign_in_password, password);
        click(signIn, R.id.sign_in);
        // follow() returns the new home screen opened after the sign-in, for chaining.
        return (HomeActivity) host.follow();
    }

    @Test
    public void switchAccountThenLogOut() {
        String bob = host.server.addUser("bob", "secret2");
        HomeActivity home = home();
        // SwitchAccounts is opened as a destination from the JS, with no extra arguments.
        module(home).gotoDestination("SwitchAccounts", null, null);
        host.idle();
        SwitchAccounts dialog = fragment(home, SwitchAccounts.class);
        type(dialog, R.id.user_login, "bob");
        type(dialog, R.id.Password, "secret2");
        click(dialog, R.id.login_button);
        HomeActivity bobsHome = (HomeActivity) host.follow();
        assertEquals(bob, user().getId());
        // The switch saves the new account's credential, just as sign-in does.
        assertEquals("secret2", AccountAuthController.getInstance(host.app).getUserCredential("bob"));

        module(bobsHome).gotoDestination("Logout", null, null);
        // Logout restarts at LoadingActivity. A new user is stored only later, so the test waits
        // for it.
        assertEquals(LoadingActivity.class, host.follow().getClass());
        host.waitFor(() -> user() != null);
        assertNotEquals(bob, user().getId());
        // Both the stored user and the preferences' current user id have moved off the logged-out
        // account.
        assertNotEquals(bob, LanravoPreferences.instance(host.app).getCurrentUserId());
    }

    @Test
    public void changeUsername() {
        HomeActivity home = home();
        module(home).gotoDestination("ChangeUsername", null, null);
        host.idle();
        UpdateUsernameDialog dialog = fragment(home, UpdateUsernameDialog.class);
        type(dialog, R.id.username, "newname");
        click(dialog, R.id.confirm);
        host.waitFor(() -> alert(home) != null);
        assertEquals(home.getString(R.string.skz_username_update_successful), alert(home));
        // The server record and the locally stored user both carry the new name.
        assertEquals("newname", host.server.getUserRecord(user().getId()).get("username").getAsString());
        assertEquals("newname", user().getUsername());
    }

    @Test
    public void changePassword() {
        String carol = host.server.addUser("carol", "secret3");
        HomeActivity home = home();
        boolean[] switched = {false};
        // switchAccount answers through its callback. The test waits for it, then follows to the
        // home screen it opens.
        module(home).switchAccount("carol", "secret3", args -> switched[0] = true);
        host.waitFor(() -> switched[0]);
        home = (HomeActivity) host.follow();
        assertEquals(carol, user().getId());

        module(home).gotoDestination("ChangePassword", null, null);
        host.idle();
        UpdatePasswordDialog dialog = fragment(home, UpdatePasswordDialog.class);
        type(dialog, R.id.current_password, "secret3");
        type(dialog, R.id.updated_password, "secret4");
        click(dialog, R.id.Update_Button);
        // home is reassigned above, so this effectively final copy is what the lambda can capture.
        HomeActivity screen = home;
        host.waitFor(() -> alert(screen) != null);
        assertEquals(home.getString(R.string.skz_updated_password), alert(home));
        // The new password lands on the server and in the saved credential.
        assertEquals("secret4", host.server.getUserRecord(carol).get("password").getAsString());
        assertEquals("secret4", AccountAuthController.getInstance(host.app).getUserCredential("carol"));

        // the JS changed it on the server and tells the saved account
        module(home).updateUserPassword("secret4", "secret5");
        // updateUserPassword only updates the saved credential, as the existing comment notes; the
        // server is not called.
        assertEquals("secret5", AccountAuthController.getInstance(host.app).getUserCredential("carol"));
    }

    @Test
    public void switchAccountAnswersOnceWhenTheCheckInFails() {
        String bob = host.server.addUser("bob", "secret2");
        HomeActivity home = home();
        int[] answers = {0};
        // The check-in that follows the switch fails once on the server.
        host.server.failNext("/v1/users/" + bob + "/checkin");
        module(home).switchAccount("bob", "secret2", args -> answers[0]++);
        // This waits until an answer came and no request is still running. The extra idle lets any
        // late answer in before the count is checked to be exactly one.
        host.waitFor(() -> answers[0] > 0 && !Host.requesting());
        host.idle();
        assertEquals(1, answers[0]);
    }

    @Test
    public void editProfilePicksAndUploadsAvatar() throws Exception {
        HomeActivity home = home();
        module(home).gotoDestination("EditProfile", null, null);
        host.idle();
        PickAvatarFragment profile = fragment(home, PickAvatarFragment.class);
        click(profile, R.id.skz_avatar_choose);
        // The avatar button starts a chooser for a result, and the test answers it directly.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(host.app.getCacheDir(), "photo.jpg");
        // A blank 800 by 600 JPEG in the cache dir serves as the picked photo.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView avatar = profile.requireView().findViewById(R.id.skz_avatar);
        // The view holds a decoded BitmapDrawable once the picked image is loaded; any other
        // drawable class means it is not loaded yet.
        host.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getClass() == BitmapDrawable.class);
        click(profile, R.id.skz_btn_next);
        // Next uploads the image. The stored user's avatar URL then points under /avatars/.
        host.waitFor(() -> user().getAvatarUrl().contains("/avatars/"));
        String url = host.server.getUserRecord(user().getId()).get("avatar_url").getAsString();
        assertEquals(url, user().getAvatarUrl());
        // The returned URL is fetched to check that the upload actually serves bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void verifyEmail() throws Exception {
        HomeActivity home = home();
        module(home).gotoDestination("EmailVerification", null, null);
        host.idle();
        VerifyEmailDialog dialog = fragment(home, VerifyEmailDialog.class);
        type(dialog, R.id.skz_verify_email_input, "dana@example.com");
        click(dialog, R.id.skz_verify_email_send);
        host.waitFor(() -> !host.server.getSentEmails().isEmpty());
        assertEquals("dana@example.com", host.server.getUserRecord(user().getId()).get("email").getAsString());
        // the player opens the link in the mail app and comes back
        String link = host.server.getSentEmails().get(0).split(" ")[1];
        new URL(link).openStream().close();
        // The pause and resume play the return from the mail app. The user then becomes verified
        // and the dialog is removed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        host.waitFor(() -> user().isEmailVerified());
        assertTrue(host.server.getUserRecord(user().getId()).get("email_verified").getAsBoolean());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void signInWithAWrongPasswordAndResetErrors() {
        // This account has no email, so the reset below fails with the server's reason.
        host.server.addUser("erin", "secret6");  // an account without an email
        HomeActivity home = home();
        String anonymous = user().getId();
        module(home).gotoDestination("SignIn", null, null);
        host.idle();
        SignInFragment signIn = fragment(home, SignInFragment.class);
        type(signIn, R.id.UserNameField, "erin");
        type(signIn, R.id.sign_in_password, "wrong1");
        click(signIn, R.id.sign_in);
        host.waitFor(() -> fragment(home, SignInErrorDialog.class) != null);
        // After a wrong password the player stays on the anonymous account. It is not archived,
        // and the sign-in button is enabled again.
        assertEquals(anonymous, user().getId());
        assertFalse(host.server.getUserRecord(anonymous).get("archived").getAsBoolean());
        assertTrue(signIn.requireView().findViewById(R.id.sign_in).isEnabled());

        // the error's "forgot" button: an empty field sends nothing; the server's reason is shown
        ((AlertDialog) fragment(home, SignInErrorDialog.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        AlertDialog forgot = (AlertDialog) fragment(home, ForgotLoginDialog.class).getDialog();
        EditText input = Host.find(forgot.getWindow().getDecorView(), EditText.class);
        // Sending with an empty field only sets the field's error and sends nothing.
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your email or username.", String.valueOf(input.getError()));
        input.setText("erin");
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> alert(home) != null);
        // The server's reason comes back through ForgotLoginDialog's error branch, and no email is
        // sent.
        assertEquals("The account has no email address", alert(home));
        assertTrue(host.server.getSentEmails().isEmpty());
    }

    @Test
    public void switchAccountAndChangePasswordErrors() {
        String carol = host.server.addUser("carol", "secret3");
        HomeActivity first = home();
        String anonymous = user().getId();
        boolean[] answered = {false};
        module(first).switchAccount("carol", "wrong3", args -> answered[0] = true);
        host.waitFor(() -> answered[0]);
        // A wrong password shows a toast and keeps the anonymous user.
        assertEquals("Please enter the correct user name/password", ShadowToast.getTextOfLatestToast());
        assertEquals(anonymous, user().getId());
        // The callback is a no-op here because follow() already waits for the new home screen.
        module(first).switchAccount("carol", "secret3", args -> { });
        HomeActivity home = (HomeActivity) host.follow();

        module(home).gotoDestination("ChangePassword", null, null);
        host.idle();
        UpdatePasswordDialog dialog = fragment(home, UpdatePasswordDialog.class);
        type(dialog, R.id.current_password, "wrong3");
        click(dialog, R.id.Update_Button);  // no new password: nothing is sent, the dialog stays
        host.idle();
        assertTrue(dialog.isAdded());
        // With both fields filled, the wrong current password gets the server's message.
        type(dialog, R.id.updated_password, "secret4");
        click(dialog, R.id.Update_Button);
        host.waitFor(() -> alert(home) != null);
        assertEquals("The current password is wrong", alert(home));

        host.server.setDisabled("Down for maintenance");  // every /v1 call answers 403
        type(dialog, R.id.current_password, "secret3");
        click(dialog, R.id.Update_Button);
        // While the server answers every /v1 call with 403, the change shows AppDisabledFragment
        // and neither the server nor the saved credential changes.
        host.waitFor(() -> fragment(home, AppDisabledFragment.class) != null);
        assertEquals("secret3", host.server.getUserRecord(carol).get("password").getAsString());
        assertEquals("secret3", AccountAuthController.getInstance(host.app).getUserCredential("carol"));
    }

    private HomeActivity home() {
        return host.playToHome();
    }

    private static LanravoModule module(HomeActivity home) {
        return Host.react(home).getNativeModule(LanravoModule.class);
    }

    private User user() {
        return LanravoUserPreferences.instance(host.app).getUser();
    }

    /**
     * The first fragment that is an instance of the type is returned, subclasses included, or null
     * when none is added yet.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The message of the alert the screen shows, or null. */
    private static String alert(HomeActivity home) {
        Fragment alert = home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        // This is null while the alert fragment is absent or its dialog is not created yet.
        // Callers poll on that null.
        if (alert == null || ((DialogFragment) alert).getDialog() == null) {
            return null;
        }
        return ((TextView) ((DialogFragment) alert).getDialog().findViewById(R.id.skz_error_text)).getText().toString();
    }

    /**
     * setText fills the field directly, with no key events.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener synchronously on the calling thread.
     */
    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
    }
}
