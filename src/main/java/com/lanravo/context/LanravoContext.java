package com.lanravo.context;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.ContraUtils;

import java.util.Locale;

/**
 * A class that holds context for various single-use calls across activities.
 */
public class LanravoContext {

    private static String TAG = "LanravoContext";

    /**
     * Static state, so only one current match exists per process and every caller sees the same
     * one.
     */
    private static Tournament currentTournament;
    private static Match currentMatch;

    /**
     * Until setReplayPermissions runs, the code reads 0 and the data is null.
     */
    private static int replayResultCode;
    private static Intent replayResultData;

    private static boolean isScoreReported = false;

    public static void setCurrentMatch(Tournament tournament, Match match) {

        // On a null tournament or match nothing changes, so the previous match, tournament and
        // score flag stay current.
        if ( tournament == null ) {
            ContraUtils.log(TAG, "e", "setCurrentMatch failed: passed null tournament");
            return;
        }

        if ( match == null ) {
            ContraUtils.log(TAG, "e", "setCurrentMatch failed: passed null match");
            return;
        }

        String logMessage =
                String.format(Locale.getDefault(), "setCurrentMatch: Tournament: %s, Match: %s", tournament.toString(), match.toString());
        ContraUtils.log(TAG, "i", logMessage);

        LanravoContext.currentTournament = tournament;
        LanravoContext.currentMatch = match;
        // A new match always starts unreported; this is the only place the flag goes back to
        // false, since setScoreReported only sets it true.
        LanravoContext.isScoreReported = false;
    }

    /**
     * Nullifies the current tournament and match.
     */
    public static void clearCurrentMatch() {
        // The score flag and the stored replay result are left as they are.
        currentTournament = null;
        currentMatch = null;
    }

    public static Match getCurrentMatch() {
        return currentMatch;
    }

    /**
     * Return the current tournament that was set in setCurrentMatch
     *
     * @return Tournament object
     */
    public static Tournament getCurrentTournament() {
        return currentTournament;
    }

    /**
     * Store the replay permission request result so it can be read later.
     *
     * @param resultCode        Int representing the request status. Typical values are: RESULT_OK/RESULT_CANCELLED/RESULT_FIRST_USER
     * @param resultData        Info to relate to the originating Activity (such as extras).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setReplayPermissions(int resultCode, Intent resultData) {
        replayResultCode = resultCode;
        replayResultData = resultData;
    }

    public static int getReplayResultCode() {
        return replayResultCode;
    }

    public static Intent getReplayResultData() {
        return replayResultData;
    }

    public static boolean isScoreReported() {
        return isScoreReported;
    }

    public static void setScoreReported() {
        isScoreReported = true;
    }
}
