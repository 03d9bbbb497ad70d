/*
 * Declares the server's REST endpoints as a Retrofit interface. Each method maps an HTTP verb and
 * a path under /v1 to an asynchronous call. The call returns nothing, and its parsed result or
 * error is delivered to the trailing Callback. Path arguments fill the {id} or {code}
 * placeholders, Query arguments are appended to the URL, and Body arguments are serialized as the
 * request body.
 */
package com.lanravo.api;

import com.lanravo.model.EventSubscription;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Store;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.TicketzTierStatus;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LanravoApi {
    @GET("/v1/store")
    void getStore(Callback<Store> callback);

    @GET("/v1/tournaments/{id}")
    void getTournament(@Path("id") long tournamentId, Callback<Tournament> callback);

    /**
     * The Content-Type header is passed by the caller rather than fixed here. A single match_code
     * lookup is answered with an array, so more than one tournament can come back.
     */
    @GET("/v1/tournaments")
    void getTournamentsByCode(@Header("Content-Type") String contentType, @Query("match_code") String matchCode, Callback<Tournament[]> callback);

    @GET("/v1/ota_version_config")
    void getOTAVersionConfig(Callback<OTAConfig> callback);

    /**
     * Subscribing and unsubscribing share one path and differ only by verb, POST or DELETE. Here
     * the tournament id is a String, while getTournament takes a long.
     */
    @POST("/v1/tournaments/{id}/notification_subscriptions")
    void subscribeToEvent(@Path("id") String id, @Body String body, Callback<EventSubscription> callback);

    @DELETE("/v1/tournaments/{id}/notification_subscriptions")
    void unsubscribeToEvent(@Path("id") String id, Callback<EventSubscription> callback);

    @GET("/v1/promos/{code}")
    void validatePromoCode(@Path("code") CharSequence code, Callback<PromoCode> callback);

    /**
     * GET on a promo path only validates the code, whereas PATCH on the same path claims it and
     * sends the PromoCode as the body.
     */
    @PATCH("/v1/promos/{code}")
    void claimPromoCode(@Path("code") String code, @Body PromoCode promoCode, Callback<PromoCode> callback);

    @GET("/v1/ticketz")
    void getTicketzTierStatus(Callback<TicketzTierStatus> callback);

    @GET("/v1/ticketz_prizes")
    void getTicketzPrizes(Callback<TicketzPrize[]> callback);

    @GET("/v1/settings")
    void getSettings(Callback<SettingCell[]> callback);

    @GET("/v1/settings/replay")
    void getReplaySettings(Callback<ReplaySettings> callback);

    @GET("/v1/support")
    void getSupportTicketSubjects(Callback<SupportInfo> callback);

    @GET("/v1/ads/mopub")
    void getMoPubUnits(Callback<MoPubAdUnits[]> callback);

    /**
     * Same endpoint as getMoPubUnits, but this adds the match query parameter.
     */
    @GET("/v1/ads/mopub")
    void getMoPubUnitsMatch(@Query("match") String match, Callback<MoPubAdUnits[]> callback);

    @GET("/v1/tournament_categories")
    void getTournamentCategories(Callback<TournamentCategory[]> categories);
}
