/*
 * Keeps the OAuth session used by the API clients. initSession builds the shared interceptor with
 * the game and device values and a separate OAuth Retrofit client, then applies the stored grant
 * through refreshAuth. Password sign-in, anonymous creation and refresh all save their grant
 * through storeGrant, which stores the grant, its time and its user id and updates the auth header
 * in one step. initSession must run after injection and before any other method, since it sets
 * mPreferences, mInterceptor and mOAuthApi. The constructor records the newest instance in a
 * static field, which getInstance returns.
 */
package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.jakewharton.retrofit.Ok3Client;
import com.lanravo.Lanravo;
import com.lanravo.LanravoActionManager;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LocationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * OAuth session handling shared by the API clients: sign-in, anonymous user creation and
 * token refresh. The grant is stored in {@link LanravoPreferences} and sent as
 * "Authorization: Bearer &lt;access token&gt;" by the shared {@link LanravoInterceptor}.
 */
public abstract class ApiCommon {
    private static final String TAG = "ApiCommon";
    /**
     * The grant types passed as the first argument of OAuthApi.token; the other arguments are null
     * where a grant type does not use them.
     */
    private static final String GRANT_ANONYMOUS = "anonymous";
    private static final String GRANT_PASSWORD = "password";
    private static final String GRANT_REFRESH_TOKEN = "refresh_token";

    /**
     * Overwritten by each constructor call, so it holds the most recently built instance, or null
     * if none has been built.
     */
    private static ApiCommon sInstance;

    @Inject
    @NonNull
    Context mContext;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Inject
    @NonNull
    LocationUtils mLocationUtils;

    @Inject
    @NonNull
    LanravoActionManager mActionManager;

    /**
     * Null until initSession runs.
     */
    LanravoPreferences mPreferences;
    LanravoInterceptor mInterceptor;
    private OAuthApi mOAuthApi;
    /**
     * Lets refreshAuth start at most one background refresh thread at a time.
     */
    private final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);

    protected ApiCommon() {
        sInstance = this;
    }

    public static ApiCommon getInstance() {
        return sInstance;
    }

    @NonNull
    public abstract UserApi user();

    /**
     * Configures the shared interceptor and the OAuth client, then applies the stored grant.
     */
    void initSession() {
        mPreferences = LanravoPreferences.instance(mContext);
        // Each value below is read once here and kept by the interceptor; a later change, such as
        // a new location, is not picked up by this code.
        mInterceptor = (LanravoInterceptor) new LanravoInterceptor.Creator().create();
        mInterceptor.setApiCommon(this);
        mInterceptor.setGameId(mPreferences.getGameId());
        mInterceptor.setPackageId(mContext.getPackageName());
        mInterceptor.setDeviceId(mDeviceUtils.getDeviceId());
        mInterceptor.setFingerPrint(Fingerprint.fingerprint(mContext));
        mInterceptor.setMACAddress(mDeviceUtils.getMACAddress());
        mInterceptor.setLocation(mLocationUtils.getLastLocation());
        mInterceptor.setAcceptLanguage(mPreferences.getAcceptLanguage());
        mInterceptor.setServerURL(mPreferences.getServerUrl());

        // Token requests bypass the interceptor: a 401 there must not trigger a token refresh
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(new Ok3Client(new OkHttpClient()))
                .setConverter(new GsonConverter(Lanravo.GSON));
        LanravoClient.setup(builder, mPreferences, mContext);
        mOAuthApi = builder.build().create(OAuthApi.class);

        refreshAuth();
    }

    public void refreshAuth() {
        OAuthApi.Grant grant = mPreferences.getGrant();
        // The header is set before the expiry check, so requests carry the old token while a
        // refresh runs, and an empty header when there is no grant.
        mInterceptor.setAuthHeader(authHeader(grant));
        // compareAndSet turns false into true for the first caller only, so a call made while a
        // refresh is running starts no second thread; the finally block clears the flag even if
        // refreshToken throws.
        if (grant != null && isExpired(grant) && mIsRefreshing.compareAndSet(false, true)) {
            new Thread(() -> {
                try {
                    refreshToken();
                } finally {
                    mIsRefreshing.set(false);
                }
            }, "LanravoTokenRefresh").start();
        }
    }

    /**
     * Exchanges the stored refresh token for a new grant. Blocking: called off the main thread,
     * e.g. by {@link LanravoInterceptor} on a 401.
     */
    public synchronized void refreshToken() {
        // The grant is read again inside the synchronized method, so a caller that waited on the
        // lock uses the refresh token stored by the previous refresh.
        OAuthApi.Grant grant = mPreferences.getGrant();
        if (grant == null) {
            return;
        }
        try {
            // The call without a callback blocks until the server answers; username and password
            // are null for this grant type.
            storeGrant(mOAuthApi.token(GRANT_REFRESH_TOKEN, null, null, grant.refreshToken, gameId()));
            ContraUtils.log(TAG, "d", "Access token refreshed");
        } catch (RetrofitError error) {
            ContraUtils.log(TAG, "e", "Token refresh failed: " + error.getMessage());
            // Integer division sorts by status class: 401 / 100 == 4 clears the grant, 503 / 100
            // == 5 keeps it, and a network error has no response, so the grant is also kept and a
            // later refresh can try again.
            if (error.getResponse() != null && error.getResponse().getStatus() / 100 == 4) {
                // The refresh token was rejected: forget the grant so that the user signs in again
                mPreferences.clearGrant();
                mInterceptor.setAuthHeader(authHeader(null));
            }
        }
    }

    public void login(String username, String password, LanravoCallback<Object> callback,
                      boolean logoutCurrentUserOnFailure) {
        mOAuthApi.token(GRANT_PASSWORD, username, password, null, gameId(), new Callback<OAuthApi.Grant>() {
            @Override
            public void success(OAuthApi.Grant grant, Response response) {
                storeGrant(grant);
                callback.success(grant, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                // The caller hears of the failure first; logout happens only when the server
                // answered, never on a network error without a response.
                if (logoutCurrentUserOnFailure && error.getResponse() != null) {
                    mActionManager.logOut();
                }
            }
        });
    }

    public void verifyCredentials(String username, String password, LanravoCallback<Object> callback) {
        // Same token request as login, but the grant is not stored, so the signed-in user and the
        // auth header stay as they were.
        mOAuthApi.token(GRANT_PASSWORD, username, password, null, gameId(), new Callback<OAuthApi.Grant>() {
            @Override
            public void success(OAuthApi.Grant grant, Response response) {
                callback.success(grant, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void createUserAndLogIn(LanravoCallback callback, Activity activity) {
        mOAuthApi.token(GRANT_ANONYMOUS, null, null, null, gameId(), new Callback<OAuthApi.Grant>() {
            @Override
            public void success(OAuthApi.Grant grant, Response response) {
                // The grant is stored before getUser, so that request already carries the new
                // bearer token; if getUser fails, the grant stays stored but no user is saved.
                storeGrant(grant);
                user().getUser(new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        LanravoUserPreferences.instance(activity).updateUser(user);
                        callback.success(user, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    private void storeGrant(OAuthApi.Grant grant) {
        // The time is saved together with the grant, and isExpired measures from it.
        mPreferences.updateGrant(grant, System.currentTimeMillis());
        mPreferences.setCurrentUserId(grant.userId);
        mInterceptor.setAuthHeader(authHeader(grant));
    }

    private boolean isExpired(OAuthApi.Grant grant) {
        // expiresIn is in seconds and the grant time in milliseconds: a grant stored at 1,000,000
        // ms with expiresIn 3600 is expired from 4,600,000 ms on, while an expiresIn of 0 or less
        // never expires here.
        return grant.expiresIn > 0
                && System.currentTimeMillis() >= mPreferences.getGrantTime() + grant.expiresIn * 1000;
    }

    private String gameId() {
        return mPreferences.getGameId();
    }

    /**
     * The interceptor puts this value in a header, so it is never null; it is empty without a grant.
     */
    private static String authHeader(OAuthApi.Grant grant) {
        // For example, an access token "abc" gives "Bearer abc".
        return grant == null || grant.accessToken == null ? "" : "Bearer " + grant.accessToken;
    }
}
