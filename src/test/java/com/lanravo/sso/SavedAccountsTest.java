/*
 * Checks that accounts saved on one install are offered and used after a reinstall, and that the
 * JS can save the signed-in account for other installs. Each test first creates users on
 * host.server and, through savedOnAnEarlierInstall, saves them with AccountAuthController. The
 * helper then calls Host.reinstall, which wipes preferences, databases and files but keeps shared
 * storage. The test then launches the app again and drives its dialogs through Host's static
 * helpers. A fresh Host per test gives each test its own reset singletons and server, and tearDown
 * stops that server.
 */
package com.lanravo.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.Lanravo;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.testing.Host;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Saved accounts offered on a new install, and saving the account for sign-in on other installs. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Host, with the SDK's
     * singletons reset and a server on a free port.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // stop first waits until no Retrofit request thread is busy, so a reply to this test never
        // lands on a later test's main looper.
        host.stop();
    }

    /** An earlier install signed in to these accounts (name, user id, password) and saved them; then the app is reinstalled. */
    private void savedOnAnEarlierInstall(String... accounts) {
        // launch asserts that the first screen is LoadingActivity and returns the screen it opens;
        // that activity supplies the context for AccountAuthController.
        Activity welcome = host.launch();
        // Arguments are read in threes (name, id, password): six arguments give two accounts, at i
        // = 0 and i = 3. A count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < accounts.length; i += 3) {
            // The name is spliced into the JSON unescaped, so it must not contain a double quote.
            User user = Lanravo.GSON.fromJson("{\"username\":\"" + accounts[i] + "\",\"id\":\"" + accounts[i + 1] + "\"}", User.class);
            AccountAuthController.getInstance(welcome).addAccount(user, accounts[i + 2]);
        }
        // Only shared storage survives this, so whatever the next launch offers must have been
        // read back from there.
        host.reinstall();
    }

    @Test
    public void aSavedAccountSignsInOnANewInstall() {
        String alice = host.server.addUser("alice", "secret1");
        savedOnAnEarlierInstall("alice", alice, "secret1");
        // One saved account lands on WelcomeActivity, then goes on to HomeActivity with no dialog
        // clicked.
        assertEquals(WelcomeActivity.class, host.launch().getClass());
        assertEquals(HomeActivity.class, host.follow().getClass());
        assertEquals(alice, LanravoPreferences.instance(host.app).getCurrentUserId());
    }

    @Test
    public void thePickerDeletesOneAndSignsInWithTheOther() {
        String alice = host.server.addUser("alice", "secret1");
        String bob = host.server.addUser("bob", "secret2");
        savedOnAnEarlierInstall("alice", alice, "secret1", "bob", bob, "secret2");
        host.launch();
        // Passing the dialog's texts as the message prints what was shown if the check fails.
        assertTrue(Host.dialog(), Host.dialog().contains("Use Saved Account?"));
        // clickDialog takes the first matching view in tree order and climbs to the nearest parent
        // with a click listener; the first Delete belongs to the first account saved.
        Host.clickDialog("Delete");  // alice's
        Host.clickDialog("OK");
        // Lets the picker redraw with only the remaining account before its texts are read.
        host.idle();
        assertTrue(Host.dialog(), Host.dialog().contains("bob") && !Host.dialog().contains("alice"));
        Host.clickDialog("Select");
        assertEquals(HomeActivity.class, host.follow().getClass());
        assertEquals(bob, LanravoPreferences.instance(host.app).getCurrentUserId());
        // The deletion is kept in storage as well, not only on screen.
        assertEquals(1, AccountAuthController.getInstance(host.app, true).getAccountCount());
    }

    @Test
    public void aPickedAccountWhosePasswordFailsResetsItAndHearsBackAfterTheScreenTurns() {
        String alice = host.server.addUser("alice", "secret1");
        host.server.setEmail(alice, "alice@example.com");
        String bob = host.server.addUser("bob", "secret2");
        // alice is saved with a password the server rejects, while bob's password is correct.
        savedOnAnEarlierInstall("alice", alice, "an old password", "bob", bob, "secret2");
        host.launch();
        Host.clickDialog("Select");  // alice's
        // waitFor runs the main looper in 100 ms steps and fails after ten seconds.
        host.waitFor(() -> Host.dialog().contains("Sign in failed"));
        Host.clickDialog("Forgot password");
        host.idle();
        // The forgot-password prompt is a framework AlertDialog, not a fragment, so it is reached
        // as the latest dialog.
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.find(forgot.getWindow().getDecorView(), EditText.class).setText("alice");
        FragmentActivity turned;
        synchronized (host.server) {  // the server answers once the screen has turned
            forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.idle();
            // recreate rebuilds the top activity as turning the device does; the lock is still
            // held, so the reply can only reach this new instance.
            turned = (FragmentActivity) host.recreate();
        }
        host.waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);
        // The progress dialog shown before the turn must not survive on the new instance.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag(ProgressModalDialog.TAG));
        // The server records each sent email as text beginning with the address and a space.
        assertTrue(host.server.getSentEmails().get(0).startsWith("alice@example.com "));
    }

    @Test
    public void aSavedPasswordThatNoLongerWorksFallsBackToTheFirstTimeExperience() {
        String alice = host.server.addUser("alice", "secret1");
        savedOnAnEarlierInstall("alice", alice, "an old password");
        FragmentActivity welcome = (FragmentActivity) host.launch();
        // When the only saved account fails to sign in, the welcome screen shows the first-time
        // fragment instead of the picker.
        host.waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT") != null);
        // assertNotEquals also passes when no user is current.
        assertNotEquals(alice, LanravoPreferences.instance(host.app).getCurrentUserId());
    }

    @Test
    public void saveAccountForSSOKeepsTheAccountOnSharedStorage() {
        host.launch();
        // With nothing saved, the launch goes on to the home screen, signed in as a user whose id
        // is read next.
        HomeActivity home = (HomeActivity) host.follow();
        String userId = LanravoPreferences.instance(host.app).getCurrentUserId();
        // Reaches the native module through the home screen's React context, the same way the JS
        // calls it.
        Host.react(home).getNativeModule(LanravoModule.class).saveAccountForSSO("carol", "secret3");

        LanravoAccount saved = AccountAuthController.getInstance(home, true).getLanravoAccounts().get(0);
        assertEquals("carol", saved.getName());
        // The saved account keeps the id of the user who was signed in, not a new one.
        assertEquals(userId, com.lanravo.sso.LanravoAccount.LanravoAccountManager.getInstance(home).getUserId(saved));
        assertEquals("secret3", AccountAuthController.getInstance(home).getUserCredential("carol"));
        // play granted WRITE_EXTERNAL_STORAGE, and this hidden folder under the public Documents
        // directory is the shared storage that reinstall leaves in place.
        File cache = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ".lanravo_cache");
        // If the folder does not exist, list returns null and the test fails with an exception.
        assertTrue(cache.list().length > 0);
    }
}
