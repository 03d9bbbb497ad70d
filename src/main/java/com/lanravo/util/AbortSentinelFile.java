/*
 * Stores a match's ids as one marker file per abort type in the app's private files directory, so
 * a file's existence tells which kind of abort was recorded. install writes the ids as a
 * serialized string map, and getSentinelFileForType reads them back into a new instance. uninstall
 * and exists work from the type alone.
 */
package com.lanravo.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.annotation.Nullable;

// Encapsulates the creation and destruction of a .match-info file within the app.
// The name convention for sentinels of each match abort type is appended directly onto
// the file name. Multiple sentinels can be set at the same time. It is up to other objects
// to know which abort types are set and how to proceed as appropriate.
public class AbortSentinelFile {
    public enum MatchAbortType {
        BACKGROUND_ABORT,
        TERMINATED_ABORT,
        INTENTIONAL_ABORT,
        UNINTENTIONAL_ABORT,
        SYNC_CONNECT_FAILED_ABORT,
        TIMEOUT_ABORT,
        UNKNOWN;

        /**
         * These strings end each marker's file name, so changing one makes every call read and
         * write a different file.
         */
        @Override
        public String toString() {
            switch (this) {
                case BACKGROUND_ABORT:
                    return "BACKGROUNDED";
                case TERMINATED_ABORT:
                    return "TERMINATED";
                case INTENTIONAL_ABORT:
                    return "INTENTIONAL";
                case UNINTENTIONAL_ABORT:
                    return "UNINTENTIONAL";
                case SYNC_CONNECT_FAILED_ABORT:
                    return "CONNECTION_FAILED";
                case TIMEOUT_ABORT:
                    return "TIMEOUT";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public String mMatchId;
    public String mTournamentPlayerId;
    public String mUserId;
    public AbortSentinelFile.MatchAbortType mAbortType;

    private static final String matchIdKey = "MATCH_ID";
    private static final String tournamentPlayerIdKey = "TOURNAMENT_PLAYER_ID";
    private static String userIdKey = "USER_ID";

    /**
     * Example: BACKGROUND_ABORT gives ".match-info-BACKGROUNDED", so each abort type gets a file
     * of its own.
     */
    public static String getFileNameForAbortType(AbortSentinelFile.MatchAbortType type) {
        return ".match-info-" + type.toString();
    }

    private static File getFileForAbortType(Context context, AbortSentinelFile.MatchAbortType type) {
        return new File(context.getFilesDir(), getFileNameForAbortType(type));
    }

    public static boolean exists(Context context, AbortSentinelFile.MatchAbortType type) {
        return getFileForAbortType(context, type).exists();
    }

    @Nullable
    public static AbortSentinelFile getSentinelFileForType(Context context, AbortSentinelFile.MatchAbortType type) {
        if (!exists(context, type)) {
            return null;
        }

        File file = getFileForAbortType(context, type);

        HashMap<String, String> dataHash;
        try {
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            //noinspection unchecked
            dataHash = (HashMap<String, String>) in.readObject();
        } catch (IOException i) {
            ContraUtils.log("AbortSentinelFile", "d", "Failed to generate an AbortSentinelFile from disk for the given type: " + type.toString());
            i.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't find HashMap in saved file: " + type.toString());
            e.printStackTrace();
            return null;
        }

        return new AbortSentinelFile(dataHash.get(matchIdKey), dataHash.get(tournamentPlayerIdKey), dataHash.get(userIdKey), type);
    }

    /**
     * An instance made by this constructor has null ids, so install returns false on it, while
     * uninstall still works.
     */
    public AbortSentinelFile(AbortSentinelFile.MatchAbortType abortType) {
        mAbortType = abortType;
    }

    public AbortSentinelFile(String matchId, String tournamentPlayerId, String userId, AbortSentinelFile.MatchAbortType abortType) {
        mMatchId = matchId;
        mTournamentPlayerId = tournamentPlayerId;
        mUserId = userId;
        mAbortType = abortType;
    }

    public boolean install(Context context) {
        // All four values must be set or nothing is written and false is returned, which is the
        // case for every sentinel AbortObserver builds before a match's ids are known.
        if (mMatchId == null || mTournamentPlayerId == null || mUserId == null || mAbortType == null) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't install AbortSentinelFile, missing data");
            return false;
        }

        HashMap<String, String> dataHash = new HashMap<>();
        dataHash.put(matchIdKey, mMatchId);
        dataHash.put(tournamentPlayerIdKey, mTournamentPlayerId);
        dataHash.put(userIdKey, mUserId);

        try {
            // Opening the stream truncates any file already there, so installing again replaces
            // the stored ids instead of adding to them.
            FileOutputStream fileOutputStream = new FileOutputStream(getFileForAbortType(context, mAbortType));
            ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
            out.writeObject(dataHash);
            out.close();
            fileOutputStream.close();
            ContraUtils.log("AbortSentinelFile", "d", "Set AbortSentinelFile for type: " + mAbortType.toString());
        } catch (IOException i) {
            ContraUtils.log("AbortSentinelFile", "d", "Error writing data to file.");
            i.printStackTrace();
            return false;
        }

        return true;
    }

    public void uninstall(Context context) {
        // Works from the abort type alone, so it deletes that type's file whatever ids the
        // instance or the file hold; a missing file is left alone.
        File fileToRemove = getFileForAbortType(context, mAbortType);
        if (fileToRemove.exists()) {
            fileToRemove.delete();
        }
    }
}
