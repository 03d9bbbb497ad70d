package com.lanravo;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Tournament;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ReportScoreManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Public entry point of the Lanravo SDK for games.
 */
public final class Lanravo {
    private static final String TAG = "Lanravo";

    /**
     * Shared serializer, configured like the one Dagger provides.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * True while the Lanravo UI is in front of the game.
     */
    public static boolean mIsLanravoActivityInForeground = false;

    private Lanravo() {
    }

    /**
     * Starts the Lanravo UI on top of the given game activity.
     */
    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, LoadingActivity.class));
    }

    /**
     * @return the match the game is playing, or null when there is none
     */
    @Nullable
    public static MatchInfo getMatchInfo(Activity activity) {
        Match match = LanravoContext.getCurrentMatch();
        Tournament tournament = LanravoContext.getCurrentTournament();
        if (match == null || tournament == null) {
            return null;
        }
        return new MatchInfo(tournament, match, match.getConnectionInfo());
    }

    /**
     * @return the rules of the current match: tournament rules overridden by match rules
     */
    @NonNull
    public static Map<String, String> getMatchRules() {
        Map<String, String> rules = new HashMap<>();
        Tournament tournament = LanravoContext.getCurrentTournament();
        if (tournament != null) {
            for (Tournament.Rule rule : tournament.getRules()) {
                rules.put(rule.getName(), rule.getValue());
            }
        }
        Match match = LanravoContext.getCurrentMatch();
        if (match != null) {
            for (Tournament.Rule rule : match.getRules()) {
                rules.put(rule.getName(), rule.getValue());
            }
        }
        return rules;
    }

    public static boolean isMatchInProgress() {
        return LanravoContext.getCurrentMatch() != null && !LanravoContext.isScoreReported();
    }

    /**
     * Reports the final score of the current match and returns to Lanravo.
     */
    public static void reportScore(@NonNull Activity activity, BigDecimal score) {
        finishMatch(activity, score);
    }

    /**
     * Aborts the current match and returns to Lanravo.
     */
    public static void abortMatch(@NonNull Activity activity) {
        finishMatch(activity, null);
    }

    private static void finishMatch(@NonNull Activity activity, @Nullable BigDecimal score) {
        if (!isMatchInProgress()) {
            ContraUtils.log(TAG, "w", "No match in progress, nothing to report");
            return;
        }
        LanravoContext.setScoreReported();
        final LanravoControlCenter controlCenter = LanravoControlCenter.get();
        activity.runOnUiThread(() -> {
            controlCenter.registerActivity(activity);
            controlCenter.reportScore(activity, score, new ReportScoreManager.ReportScoreListener() {
                @Override
                public void onScoresReported() {
                    // returnToLanravo passes the current match along, so clean up afterwards
                    controlCenter.returnToLanravo(activity);
                    controlCenter.executeGameCleanup(activity);
                }
            });
        });
    }
}
