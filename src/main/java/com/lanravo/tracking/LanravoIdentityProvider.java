/*
 * Gives the AWS SDK a developer-authenticated identity by fetching the signed-in user's identity
 * id and OpenID token through the app's API client. getIdentityId() calls refresh() when no id is
 * known yet, and refresh() makes a blocking network call.
 */
package com.lanravo.tracking;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.CognitoIdentity;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.RetrofitError;

/**
 * Cognito developer-authenticated identities: the Lanravo server hands out the identity id and
 * OpenID token of the signed-in user (GET /v1/users/{id}/cognito_identities).
 * Called by the AWS SDK off the main thread.
 */
public class LanravoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private static final String TAG = "LanravoIdentityProvider";
    private static final String PROVIDER_NAME = "login.lanravo";

    private final Context mContext;

    public LanravoIdentityProvider(Context context, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        mContext = context.getApplicationContext();
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public String getIdentityId() {
        // If there is no user or the fetch fails, the id stays null, so the next call tries
        // refresh() again.
        if (identityId == null) {
            refresh();
        }
        return identityId;
    }

    @Override
    public String refresh() {
        // Clearing the token first means a missing user or a failed fetch returns null rather than
        // an old token.
        setToken(null);
        User user = LanravoUserPreferences.instance(mContext).getUser();
        if (user == null) {
            return null;
        }
        try {
            CognitoIdentity[] identities = LanravoApplicationDelegate.getApiClient().user().getUserIdentity(user.getId());
            if (identities != null && identities.length > 0) {
                // Only the first identity returned is used; update() sets both identityId and
                // token.
                update(identities[0].getIdentityId(), identities[0].getOpenIdToken());
            }
        } catch (RetrofitError error) {
            // Only RetrofitError is caught; other exceptions reach the SDK caller.
            ContraUtils.log(TAG, "e", "Could not fetch the Cognito identity: " + error.getMessage());
        }
        return token;
    }
}
