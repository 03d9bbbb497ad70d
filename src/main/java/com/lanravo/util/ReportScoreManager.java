/*
 * Reports match results to the server through UserApi and tracks whether the current match's
 * result is still outstanding. Each submit or abort overload fills a MatchPatch (state FINISHED
 * with a score, or ABORTED with an abort type) and hands it to the inner MatchManager.
 * MatchManager builds a request key, shows a delayed loading indicator, and posts outcomes to the
 * main thread. On failure it may show a retry dialog and saves the user and match as pending in
 * preferences. The static flags areScoresReported and isFetchPending are shared by every instance
 * and drive fetchSyncScores, which re-queries the match until the server reports it completed.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Handles updating users' scores and displaying retry dialogs on failure */
@Singleton
public class ReportScoreManager {

    private static final String TAG = "REPORT_SCORE_UTILS";
    /**
     * Values written to MatchPatch.state: ABORTED for every abort overload, FINISHED for every
     * score submission.
     */
    private static final String ABORTED = "ABORTED";
    private static final String FINISHED = "FINISHED";

    /**
     * Callbacks have empty bodies so callers override only what they need. onReportResult gets the
     * server map (plus lastScoreString) on success and null on failure. Only onReportResult is
     * called from this class.
     */
    public static abstract class ReportScoreListener {
        public void onReportResult(HashMap json) {
        }

        public void onUserCancel() {
        }

        public void onScoresReported() {
        }
    }

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Inject
    @NonNull
    UserApi mUserApi;

    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    private MatchManager mMatchManager;
    /**
     * Set true at the start of every submit attempt; cleared on server success or when the retry
     * dialog is dismissed.
     */
    private boolean mIsPostingMatchScore;
    /**
     * Starts true; setPendingMatch makes it false until clearPendingMatch runs or a fetched match
     * turns out completed.
     */
    private static boolean areScoresReported = true;
    /**
     * Blocks a second getMatch request while one is in flight; cleared in both callbacks.
     */
    private static boolean isFetchPending = false;

    @Inject
    ReportScoreManager() {
        // MatchManager is an inner class, so it is built here and reads this manager's injected
        // fields and posting flag.
        mMatchManager = new MatchManager();
    }

    public void abort(User user, Match match) {
        abort(user, match, null);
    }

    public void abort(User user, Match match, ReportScoreListener listener) {
        abort(user, match, listener, 0);
    }

    public void abort(User user, Match match, ReportScoreListener listener, int loadingIndicatorDelay) {
        abort(user, match, listener, loadingIndicatorDelay, AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT);
    }

    /**
     * A null abortType falls back to INTENTIONAL_ABORT. The patch has no score, so the request key
     * uses ABORT and no score is passed on. A delay of -1, as abortMatchWithState uses, suppresses
     * both the loading indicator and the retry dialog.
     */
    public void abort(User user, Match match, ReportScoreListener listener, int loadingIndicatorDelay, AbortSentinelFile.MatchAbortType abortType) {
        if (abortType == null) {
            abortType = AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT;
        }
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = ABORTED;
        patch.abort_state = abortType.toString();
        mMatchManager.submit(user, match, patch, null, listener, loadingIndicatorDelay);
        ContraUtils.log(TAG, "d", "abort: patch.abort_state: "+ patch.abort_state);
    }

    public void submit(User user, Match match, BigDecimal score) {
        submit(user, match, score, null);
    }

    public void submit(User user, Match match, BigDecimal score, ReportScoreListener listener) {
        submit(user, match, score, listener, 0);
    }

    /**
     * Besides the score, the patch carries the match's matchmaker id, which aborts never send.
     */
    public void submit(User user, Match match, BigDecimal score, ReportScoreListener listener, int loadingIndicatorDelay) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = FINISHED;
        patch.score = score;
        patch.matchmakerMatchId = match.getMatchmakerMatchId();
        mMatchManager.submit(user, match, patch, score, listener, loadingIndicatorDelay);
    }

    public boolean isPostingMatchScore() {
        return mIsPostingMatchScore;
    }

    // Stores relevant match info that would be lost if the app is killed before match reports
    public void setPendingMatch(Context context) {
        // The flag is lowered before the preferences write, so fetchSyncScores treats the match as
        // outstanding from here on.
        areScoresReported = false;
        LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(context);
        User user = lanravoUserPreferences.getUser();
        Match match = LanravoContext.getCurrentMatch();
        ContraUtils.log(TAG, "d", String.format(Locale.getDefault(),
                "setPendingMatch called: User: %s | Match: %s",
                user == null ? "null" : user.toString(),
                match == null ? "null" : match.toString()));
        LanravoPreferences.instance().setPendingMatch(user, match);
    }

    public void clearPendingMatch() {
        // The flag is raised even when preferences are unavailable and the stored match cannot be
        // cleared.
        areScoresReported = true;
        if (LanravoPreferences.instance() == null) {
            ContraUtils.log(TAG, "e", "clearPendingMatch failed: LanravoPreferences not found");
            return;
        }
        LanravoPreferences.instance().setPendingMatch(null, null);
    }

    /**
     * Aborts the stored pending match only when both ids equal the stored user's and match's ids.
     * For example, stored u1/m9 with arguments u1/m9 aborts; u1/m8 only logs. The -1 delay means
     * no indicator and no retry dialog.
     */
    public void abortMatchWithState(Context context, String userId, String matchId, AbortSentinelFile.MatchAbortType state) {
        ContraUtils.log(TAG, "d", "abortMatchWithState: " + state.toString());
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        // The no-argument instance may not exist yet, so it falls back to creating one from the
        // given context.
        if (LanravoPreferences.instance() == null) {
            lanravoPreferences = LanravoPreferences.instance(context);
        }
        Pair<User, Match> pendingMatch = lanravoPreferences.getPendingMatch();
        if (pendingMatch == null) {
            ContraUtils.log(TAG, "d", "abortMatchWithState: MatchNotFound: No Match aborted");
            return;
        }
        User user = pendingMatch.first;
        Match match = pendingMatch.second;
        if (user.getId().equals(userId) && match.getId().equals(matchId)) {
            abort(user, match, null, -1, state);
        } else {
            ContraUtils.log(TAG, "d", "abortMatchWithState: userId and/or matchId do not match data stored from pending match " +
                    user.getId() + " vs " + userId + " AND " + match.getId() + " vs " + matchId);
        }
    }


    /* Sync Report Score Functionality*/
    public boolean areScoresReported() {
        return areScoresReported;
    }

    public void fetchSyncScores(Context context) {
        // Nothing is fetched when scores are already reported or a fetch is running, so repeated
        // calls cost at most one request at a time.
        if (!areScoresReported && !isFetchPending) fetchScores(context);
    }

    private void fetchScores(Context context) {
        final User user = LanravoUserPreferences.instance(context).getUser();
        final Match match = LanravoContext.getCurrentMatch();

        // With no current match, or a user who is not a player in it, there is nothing to sync, so
        // the flag is raised to stop further fetch attempts.
        if (match == null || match.getPlayerByUser(user) == null) {
            ContraUtils.log(TAG, "d", String.format(Locale.getDefault(),
                    "fetchScores: Unable to fulfill request: %s",
                    match == null ? "Match Not Found" : "Player Not Found In Match"));
            areScoresReported = true;
            return;
        }

        isFetchPending = true;
        mUserApi.getMatch(user.getId(), match.getId(), new Callback<Match>() {
            @Override
            public void success(Match newMatchInfo, Response response) {
                isFetchPending = false;
                checkMatchScores(newMatchInfo);
            }
            @Override
            public void failure(RetrofitError error) {
                // On failure areScoresReported stays false, so the next fetchSyncScores call tries
                // again.
                isFetchPending = false;
            }
        });
    }

    private void checkMatchScores(Match match) {
        List<Player> players = match.getPlayers();
        // A partial player list is ignored. For example, 2 players returned for a 3-player match
        // leaves the flag unchanged, so it is only updated once every player is present.
        if (players == null || players.size() == 0 || players.size() != match.getNumPlayers()) return;
        areScoresReported = match.isCompleted();
    }



    private class MatchManager {

        private static final String ABORT = "ABORT";
        private static final String SUBMIT = "SUBMIT";
        private static final String LAST_SCORE_STRING = "lastScoreString";
        /**
         * Reset per attempt and set by either callback. The delayed indicator checks it so that no
         * spinner appears after a response has already arrived.
         */
        private boolean mHasReported;

        private void submit(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int loadingIndicatorDelay) {
            mHasReported = false;
            mIsPostingMatchScore = true;
            final Player player = match.getPlayerByUser(user);
            // Without a player entry no request is possible, so the attempt goes straight to the
            // failure path (retry dialog, listener, pending match).
            if (player == null) {
                onFailure(user, match, patch, score, listener, loadingIndicatorDelay);
                return;
            }

            // Builds the request key from the patch contents, e.g. SUBMIT-m9-p3-120.5-FINISHED or
            // SUBMIT-m9-p3-ABORT-ABORTED. A retry of the same patch therefore sends the same key.
            String updateKey = patch.score == null ? ABORT : patch.score.toString();
            String key = String.format(Locale.getDefault(), "%s-%s-%s-%s-%s", SUBMIT, match.getId(), player.getId(), updateKey, patch.state);
            updateScore(user, match, patch, score, listener, loadingIndicatorDelay, key, player);
        }

        private void updateScore(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int loadingIndicatorDelay, String key, Player player) {
            showHideLoadingIndicator(true, loadingIndicatorDelay);
            // Both callbacks hop to the main looper before touching the indicator, dialog or
            // listener, since UI work must run there.
            mUserApi.updateScore(user.getId(), match.getId(), player.getId(), key, patch, new Callback<HashMap>() {
                @Override
                public void success(final HashMap json, Response response) {
                    mHasReported = true;
                    mIsPostingMatchScore = false;
                    // Adds the submitted score (null for aborts) to the server map so listeners
                    // see what was sent.
                    json.put(LAST_SCORE_STRING, patch.score);
                    // After a successful report, the stored pending match is cleared and
                    // AbortObserver is reset.
                    LanravoPreferences.instance().setPendingMatch(null, null);
                    AbortObserver.getInstance().hardResetObserver();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showHideLoadingIndicator(false);
                            onSuccess(json, listener);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // mHasReported is set here too, so a delayed indicator is not shown.
                    // mIsPostingMatchScore stays true until the retry dialog is dismissed.
                    mHasReported = true;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                          showHideLoadingIndicator(false);
                          onFailure(user, match, patch, score, listener, loadingIndicatorDelay);
                      }
                    });
                }
            });
        }

        private void onSuccess(HashMap json, ReportScoreListener listener) {
            AbortObserver.getInstance().matchDidComplete();
            // Once the match is reported, AbortObserver stops receiving process lifecycle events.
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AbortObserver.getInstance());
            if (listener != null) {
                listener.onReportResult(json);
            }
        }

        /**
         * A negative delay skips the dialog. The listener still gets null immediately, and again
         * after any retry. The match is saved as pending so it can be retried or aborted later.
         */
        private void onFailure(User user, Match match, UserApi.MatchPatch patch, BigDecimal score, final ReportScoreListener listener, int loadingIndicatorDelay) {
            if(loadingIndicatorDelay >= 0) {
                showRetryDialog(user, match, patch, score, listener, loadingIndicatorDelay);
            }
            if(listener != null) {
                listener.onReportResult(null);
            }
            LanravoPreferences.instance().setPendingMatch(user, match);
        }

        private String getTimeoutMessage(Match match) {
            String timeoutMessage = "Uh oh! Doesn't look like that worked. ";
            // The submission-deadline warning is added only for matches that are not
            // server-synced.
            timeoutMessage += match.isLanravoServerSync() ? "" : "You have less than an hour to submit your score.";
            timeoutMessage += " \n\nRetry when you are connected to the internet.";
            return timeoutMessage;
        }

        /**
         * Returns without a dialog when there is no current activity. Retry resubmits the same
         * patch, score, listener and delay through the full submit path.
         */
        private void showRetryDialog(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal lastScore, final ReportScoreListener listener, final int loadingIndicatorDelay) {
            Activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(mMatchManager.getTimeoutMessage(match))
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mMatchManager.submit(user, match, patch, lastScore, listener, loadingIndicatorDelay);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mIsPostingMatchScore = false;
                        }
                    }).create();
            // Touches outside the dialog do not close it, so the user has to act on the message.
            dialog.setCanceledOnTouchOutside(false);
            // Shown through runOnUiThread so the dialog works even when the failure path was
            // reached from submit on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

        private void showHideLoadingIndicator(boolean isLoading) {
            // The indicator is a fragment dialog, so it needs an AppCompatActivity's support
            // fragment manager; other activities get no indicator.
            if (mActivity.get() == null || !(mActivity.get() instanceof AppCompatActivity)) return;
            AppCompatActivity activity = (AppCompatActivity) mActivity.get();

            if (isLoading) {
                ProgressModalDialog.show(activity.getSupportFragmentManager());
            } else {
                ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
            }
        }

        /**
         * Hiding happens at once. Showing waits for the delay and only runs if no response has
         * come: with 500 the spinner appears after 500 ms unless a callback already set
         * mHasReported. A negative delay never shows it.
         */
        private void showHideLoadingIndicator(boolean isLoading, int loadingIndicatorDelay) {
            if (!isLoading) {
                showHideLoadingIndicator(false); //there is a chance that the activity is still null
            } else {
                if (loadingIndicatorDelay < 0) {
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        if (!mHasReported) {
                            showHideLoadingIndicator(true);
                        }
                    }
                }, loadingIndicatorDelay);
            }
        }
    }
}
