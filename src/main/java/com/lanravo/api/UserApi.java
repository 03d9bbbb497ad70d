package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.CognitoIdentity;
import com.lanravo.model.Device;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit proxy object for the User API calls
 */
public interface UserApi {

    /**
     * Get basic information on the current User
     *
     * @return User The current User object
     */
    @GET("/v1/user")
    User getUser();

    /**
     * Get basic information on the current User
     *
     * @param callback success: User The current User object
     */
    @GET("/v1/user")
    void getUser(Callback<User> callback);

    /**
     * Get User info based on the specified User ID
     *
     * @param id The ID of the user to get
     * @return User The user object
     */
    @GET("/v1/users/{id}")
    User getUser(@Path("id") String id);

    /**
     * Get User info based on the specified User ID
     *
     * @param id The ID of the user to get
     * @param callback success: User The user object
     */
    @GET("/v1/users/{id}")
    void getUser(@Path("id") String id, final Callback<User> callback);

    /**
     * Given a user ID, return CognitoIdentity openIdToken and identityId
     *
     * @param id The id of the user
     * @return CognitoIdentity
     */
    @GET("/v1/users/{id}/cognito_identities")
    CognitoIdentity[] getUserIdentity(@Path("id") final String id);

    /**
     * Get the profile of the specified User
     *
     * @param id The ID of the user to get the profile for
     * @param callback success: Profile The user's profile
     */
    @GET("/v1/users/{id}/profile")
    void getUserProfile(@Path("id") String id, Callback<UserProfile> callback);

    /**
     * Update info for specified User ID
     *
     * @param id The ID of the user info to update
     * @param patch Information to update
     * @param callback success: User The updated user object
     */
    @PATCH("/v1/users/{id}")
    void updateUser(@Path("id") String id,
                    @Body UserPatch patch,
                    Callback<User> callback);

    /**
     * Check if there are any pending shoutouts for the specified User ID
     *
     * @param id The ID of the user to check the shoutouts for
     * @param callback success: Array of available Shoutouts
     */
    @GET("/v1/users/{id}/shoutouts")
    void getShoutouts(@Path("id") String id, final Callback<Shoutout[]> callback);

    /**
     * Get user's match history
     *
     * @param id The ID of the user to get match history for
     * @param callback success: Array of Matches
     */
    @GET("/v1/users/{id}/matches")
    void getMatches(@Path("id") String id, final Callback<Match[]> callback);

    /**
     * Create a new Match for the User ID, using the tournament specified
     *
     * @param id The ID of the user to create the match for
     * @param transactionId The ID of the transaction to associate with this match
     * @param joinMatch The tournament, device and match code for the new match
     * @param callback success: A Match object representing the new Match or
     *                 error: json: {game: error string description}
     */
    @POST("/v1/users/{id}/matches")
    void joinMatch(
            @Path("id") String id,
            @Query("transactionId") String transactionId,
            @Body JoinMatch joinMatch,
            final Callback<Match> callback);

    @POST("/v1/users/{id}/matches")
    void createRematch(@Path("id") String id,
                       @Body Rematch rematch,
                       Callback<Match> callback);

    /**
     * Get a User's friend invitation
     *
     * @param id User Id
     * @param callback success: FriendInvitation - a friend invitation
     */
    @GET("/v1/users/{id}/friend_invitation")
    void getFriendInvitation(@Path("id") String id,
                            Callback<FriendInvitation> callback);

    /**
     * Accept a match for the User ID
     *
     * @param id The ID of the user to accept the match for
     * @param matchId The ID of the match to accept
     * @param callback success: Match An updated Match object for this user
     */
    @POST("/v1/users/{id}/matches/{match}/players")
    void acceptMatch(@Path("id") String id,
                     @Path("match") String matchId,
                     @Body AcceptRematch data,
                     final Callback<Match> callback);

    /**
     * Decline a match for the User ID
     *
     * @param userId The ID of the user
     * @param matchId The ID of the match
     */
    @DELETE("/v1/users/{userId}/matches/{matchId}")
    void declineMatch(@Path("userId") String userId,
                      @Path("matchId") String matchId,
                      final Callback<Response> callback);

    /**
     * Record either intra-match progression when host app allows or final match results, with these differentiated by
     * the state parameter being supplied as INCOMPLETE or COMPLETE.
     *
     * @param id The ID of the user running the match
     * @param matchId The ID of the match to report the scores for
     * @param playerId The ID of the player to update
     * @param transactionId The ID of the transaction to associate with this score
     * @param patch The match patch, may contain score and/or state
     * @param callback success: the server response as a map
     */
    @PATCH("/v1/users/{id}/matches/{match}/players/{player}")
    void updateScore(@Path("id") String id,
                     @Path("match") String matchId,
                     @Path("player") String playerId,
                     @Query("transactionId") String transactionId,
                     @Body MatchPatch patch,
                     Callback<HashMap> callback);

    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Header("Content-Type") String contentType,
                  @Path("id") String userId,
                  @Path("match_id") String matchId,
                  @Query("limit") Integer limit,
                  @Query("starting_after") String startingAfter,
                  @Query("ending_before") String endingBefore,
                  @Query("centered") Boolean centered,
                  Callback<Match> callback);

    /**
     * Fetch the specified Match
     *
     * @param userId The ID of the user running the match
     * @param matchId The ID of the match we want
     * @param callback success: A Match object representing the retrieved Match
     */
    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Path("id") String userId,
                   @Path("match_id") String matchId,
                   Callback<Match> callback);

    /**
     * Set the user's avatar
     *
     * @param id The id of the user's information we want to update
     * @param imgFile The file containing the image
     * @param callback success: The updated user object
     */
    @Multipart
    @POST("/v1/users/{id}/avatar")
    void setAvatar(@Path("id") String id,
                   @Part("avatar") TypedFile imgFile,
                   Callback<User> callback);

    /**
     * Acquire user's available trophies
     *
     * @param userId The ID of the user
     * @param callback success: Array of Trophies
     */
    @GET("/v1/users/{id}/trophies")
    void getTrophies(@Path("id") String userId,
                     final Callback<Trophy[]> callback);

    /**
     * Claim the specified trophy
     *
     * @param userId The ID of the user claiming the trophy
     * @param trophyId The ID of the trophy to claim
     * @param trophy An object representing the trophy's attributes
     * @param callback success: The updated trophy object
     */
    @PATCH("/v1/users/{userId}/trophies/{trophyId}")
    void claimTrophy(@Path("userId") String userId,
                     @Path("trophyId") String trophyId,
                     @Body Trophy trophy,
                     Callback<Trophy> callback);

    /**
     * Alerts backend to user's checkin
     *
     * @param userId The ID of the user
     */
    @POST("/v1/users/{user_id}/checkin")
    void userCheckin(@Path("user_id") String userId,
                     @Body DummyRequest dummyRequest,
                     Callback<Response> callback);

    /**
     * Updates the user's badge for un-viewed notifications
     *
     * @param userId The ID of the user
     * @param patch Object containing the new notification count
     */
    @PATCH("/v1/users/{user_id}/notifications/count")
    void updateNotificationCount(@Path("user_id") String userId,
                                 @Body NotificationCountPatch patch,
                                 Callback<Response> callback);

    /**
     * Send a support ticket
     *
     * @param userId The id of the user
     * @param supportTicket Object containing the details of the ticket
     * @param callback success: ticketResponse - the ticket response
     */
    @POST("/v1/users/{id}/support_tickets")
    void sendSupportTicket(@Path("id") String userId,
                                 @Body SupportTicket supportTicket,
                                 Callback<SupportTicket> callback);

    /**
     * Send a verification email after a user signs up
     *
     * @param userId The id of the user
     */
    @POST("/v1/users/{id}/email/verification_tokens")
    void sendEmailVerification(@Path("id") String userId, @Body DummyRequest emptyBody,
                               Callback<Response> callback);

    /**
     * Get the user's active deferred friend tournament
     */
    @GET("/v1/tournaments/friends/active")
    void getUserDeferredFriendTournament(Callback<DeferredTournamentResponse> callback);

    @GET("/v1/transaction_categories")
    void getTransactionCategories(Callback<ArrayList<TransactionCategory>> callback);

    /**
     * Get a list of transactions for the specific user
     *
     * @param userId the specific user
     *
     */
    @GET("/v1/users/{id}/transactions")
    void getTransactions(@Path("id") String userId,
                         @Query("limit") int limit,
                         @Query("starting_after") String after,
                         @Query("category") String category,
                         Callback<Transaction[]> callback);

    /**
     * Register a push token for a user
     *
     * @param userId The ID of the user
     * @param pushToken An object containing the push token
     * @return PushToken
     */
    @POST("/v1/users/{id}/notification_tokens")
    PushToken registerPushToken(@Path("id") String userId, @Body PushToken pushToken);

    /**
     * Delete a push token for a user
     *
     * @param userId The id of the user
     * @param tokenId The id of the token
     */
    @DELETE("/v1/users/{user_id}/notification_tokens/{token_id}")
    void deletePushToken(@Path("user_id") String userId,
                         @Path("token_id") String tokenId,
                         Callback<Response> callback);

    /**
     * Get a list of support tickets for a user
     *
     * @param userId The id of the user
     * @param callback success: the tickets
     */
    @GET("/v1/users/{id}/support_tickets")
    void getSupportTickets(@Path("id") String userId, final Callback<SupportTicket[]> callback);

    /**
     * Get a list of comments for a support ticket
     *
     * @param userId The id of the user
     * @param ticketId The id of the ticket
     * @param callback success: the comments
     */
    @GET("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void getSupportTicketComments(@Path("userId") String userId, @Path("ticketId") String ticketId,
                                  final Callback<SupportTicket[]> callback);

    /**
     * Add a comment to a support ticket
     * @param userId The id of the user
     * @param ticketId The id of the ticket
     * @param comment The comment
     * @param callback success: the updated ticket
     */
    @POST("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void addSupportTicketComment(@Path("userId") String userId, @Path("ticketId") String ticketId,
                                  @Body SupportTicketComment comment,
                                  final Callback<SupportTicket> callback);

    /**
     * Cancel the specified withdrawal request of the supplied user
     * @param userId the user whose withdrawal request should be cancelled
     * @param withdrawalId the withdrawal request to cancel
     */
    @DELETE("/v1/users/{user_id}/withdrawal_requests/{id}")
    void cancelWithdrawalRequest(@Path("user_id") String userId, @Path("id") String withdrawalId, Callback<Response> callback);

    /**
     * Update a shoutout object (specifically the state) for a user
     * @param userId The ID of the user owning the shoutout
     * @param shoutoutId The ID of the shoutout to transition
     * @param callback success: A Shoutout object representing the transitioned Shoutout or
     *                 error: json: {game: error string description}
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
     void updateUserShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId,
                             @Body Shoutout shoutout, Callback<Shoutout> callback);

    /**
     * Update a shoutout that has completed its purchase:
     * @param userId The ID of the user owning the shoutout
     * @param shoutoutId The ID of the shoutout to transition
     * @param callback success: A Shoutout object representing the transitioned Shoutout or
     *                 error: json: {game: error string description}
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void purchaseShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId,
                            @Body Shoutout shoutout, Callback<Shoutout> callback);

    @POST("/v1/users/{id}/matches/{match}/players/{player}/heartbeats")
    void createHeartbeatScore(@Path("id") String id,
                              @Path("match") String matchId,
                              @Path("player") String playerId,
                              @Body HeartbeatScore patch,
                              Callback<Heartbeat> callback);

    /**
     * Create a download incentive download token for the user
     * @param userId - The user that is creating the download token
     * @param callback - Callback that receives the server response
     */
    @POST("/v1/users/{id}/incentives/download_tokens")
    void createDownloadIncentiveToken(
        @Path("id") String userId,
        @Body Transaction transaction,
        Callback<Response> callback);

    public class DeferredTournamentResponse {
        public String match_id;
        public String match_code;
    }

    public class UserPatch {
        public String username;
        public String password;
        public String old_password;
        public String email;
        public String avatar_url;
        public Boolean email_opt_in;
        public Boolean archive_user;
    }

    public class DummyRequest {
        public final String bar = "kat";
    }

    public class ResetData {
        public String email_or_username;
    }

    public class JoinMatch {

        public final Device device;
        public final String tournament;
        public final String match_code;

        public JoinMatch(Context context, Tournament theTournament) {
            this.tournament = theTournament.getId();
            this.device = Device.getDevice(context);
            this.match_code = theTournament.getLiveEvent() != null ? theTournament.getLiveEvent().getMatch_code_entered() : null;
        }
    }

    public class Rematch extends JoinMatch {
        public final String previous_match_id;
        public final boolean is_rematch;

        public Rematch(
            Context context,
            Tournament theTournament,
            Match previousMatch
        ) {
            super(context, theTournament);
            is_rematch = true;
            previous_match_id = previousMatch.getId();
        }
    }

    public class AcceptRematch {
        public final Device device;

        public AcceptRematch(Context context) {
            this.device = Device.getDevice(context);
        }
    }

    public class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;
    }

    public class MatchPatch {
        public BigDecimal score;
        public String matchmakerMatchId;
        public String abort_state;
        public String state;
    }

    public class NotificationCountPatch {
        public int count;
    }
}
