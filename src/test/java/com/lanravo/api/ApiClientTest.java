/*
 * Calls the REST client directly from the example game's activity, without the launch screens, and
 * checks the responses and what the client leaves in the stored preferences. await() turns each
 * callback-style call into a blocking step by polling through Host until success or failure fills
 * the result. Token refresh and the two names of the seen-FTUE flag are covered as well.
 */
package com.lanravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;

/** The SDK's REST client (ApiClient through LanravoClient and LanravoInterceptor) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Host host = new Host();
    /**
     * The game activity is started while the fields are initialised, so every test and the prefs
     * field already have a running activity.
     */
    private final Activity game = host.start(ExampleGameActivity.class, new Intent());
    private final LanravoPreferences prefs = LanravoPreferences.instance(game);

    @After
    public void tearDown() {
        host.stop();
    }

    private ApiClient client() {
        LanravoApplicationDelegate.initDagger(game);  // as LanravoControlCenter does for the game's activity
        return LanravoApplicationDelegate.getApiClient();
    }

    /** Runs the call with a callback and waits for its answer (an Object, or the LanravoError). */
    private Object await(java.util.function.Consumer<LanravoCallback> call) {
        Object[] result = new Object[1];
        // Both outcomes go into the same slot, so callers tell them apart by type, a LanravoError
        // meaning failure; a callback that never fires leaves waitFor polling.
        call.accept(new LanravoCallback<Object>(game, null, false, false) {
            @Override
            public void success(Object o) {
                result[0] = o;
            }

            @Override
            public void failure(LanravoError error) {
                result[0] = error;
            }
        });
        host.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void createsAUserLogsInWithItsPasswordAndReadsItBack() {
        ApiClient api = client();
        User created = (User) await(callback -> api.createUserAndLogIn(callback, game));
        UserApi.UserPatch patch = new UserApi.UserPatch();
        patch.password = "secret7";
        await(callback -> api.user().updateUser(created.getId(), patch, callback));
        // Creating a second user moves the current user id to it, so the login below has to switch
        // back to the first user.
        User other = (User) await(callback -> api.createUserAndLogIn(callback, game));
        assertEquals(other.getId(), prefs.getCurrentUserId());

        // Logging in with the password set by the patch must return a grant for the first user and
        // store it as the current grant.
        Object grant = await(callback -> api.login(created.getUsername(), "secret7", callback, false));
        assertEquals(created.getId(), ((OAuthApi.Grant) grant).userId);
        assertEquals(((OAuthApi.Grant) grant).accessToken, prefs.getGrant().accessToken);
        assertEquals(created.getId(), prefs.getCurrentUserId());
        // getUser returns its result directly, without a callback, and must read back the
        // logged-in user.
        User read = api.user().getUser();
        assertEquals(created.getId(), read.getId());
        assertEquals(created.getUsername(), read.getUsername());

        // A wrong password must fail with the 400 message and leave the stored current user
        // unchanged.
        Object wrong = await(callback -> api.login(created.getUsername(), "wrong", callback, false));
        assertEquals("400 Bad Request", ((LanravoError) wrong).getMessage());  // what LoginUtil tells "wrong user name/password" by
        assertEquals(created.getId(), prefs.getCurrentUserId());
    }

    @Test
    public void aRejectedAccessTokenIsRefreshedAndTheRequestRetried() {
        ApiClient api = client();
        User user = (User) await(callback -> api.createUserAndLogIn(callback, game));
        OAuthApi.Grant before = prefs.getGrant();
        // After the server expires the access tokens, the next call must still succeed: the client
        // stores a new access token while the refresh token stays the same.
        host.server.expireAccessTokens();

        assertEquals(user.getId(), api.user().getUser().getId());
        assertNotEquals(before.accessToken, prefs.getGrant().accessToken);
        assertEquals(before.refreshToken, prefs.getGrant().refreshToken);
    }

    @Test
    public void theSeenFtueFlagIsOneValueUnderItsNames() {
        // The two setters write one flag, each checked against the other; a new
        // LanravoUserPreferences instance must read true, so the value does not live only in the
        // first instance.
        LanravoUserPreferences user = LanravoUserPreferences.instance(game);
        assertFalse(user.hasSeenFTUE());
        user.setSeenFTUE(true);  // LoadingActivity, DeepLinkUtil
        assertTrue(user.hasSeenFTUE());
        user.setHasSeenFTUE(false);  // LoginUtil, SignInFragment
        assertFalse(user.hasSeenFTUE());
        user.setHasSeenFTUE(true);
        assertTrue(new LanravoUserPreferences(game).hasSeenFTUE());
    }
}
