package com.lanravo.api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit proxy object for the OAuth token endpoint.
 * <p>
 * grant_type is "anonymous" (creates a new anonymous user), "password" (username, password)
 * or "refresh_token" (refresh_token); parameters that are null are not sent.
 */
public interface OAuthApi {

    /**
     * The blocking form, used off the main thread by refreshToken(). Failures reach the caller as
     * a thrown RetrofitError.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Grant token(@Field("grant_type") String grantType,
                @Field("username") String username,
                @Field("password") String password,
                @Field("refresh_token") String refreshToken,
                @Field("game_id") String gameId);

    /**
     * The asynchronous form; the result or the RetrofitError arrives through the callback.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    void token(@Field("grant_type") String grantType,
               @Field("username") String username,
               @Field("password") String password,
               @Field("refresh_token") String refreshToken,
               @Field("game_id") String gameId,
               Callback<Grant> callback);

    class Grant {
        public String accessToken;
        public String refreshToken;
        public String tokenType;
        /**
         * Lifetime in seconds from the moment the grant was stored; 0 or less means it never
         * expires (see ApiCommon.isExpired).
         */
        public long expiresIn;
        public String userId;
    }
}
