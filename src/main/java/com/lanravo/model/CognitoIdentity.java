/*
 * Holds the identity id and OpenID token of a Cognito identity, filled by Gson through exposed
 * fields and read only through getters.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A Cognito developer-authenticated identity of a user.
 */
public class CognitoIdentity {
    @Expose private String identityId;
    @Expose private String openIdToken;

    public String getIdentityId() {
        return identityId;
    }

    public String getOpenIdToken() {
        return openIdToken;
    }
}
