/*
 * Manages one shared lanravo.db SQLite database through the Soong base class. getInstance hands
 * out a single instance that holds the application context. Match and player rows are deleted by
 * id, each in its own transaction. The table name for each comes from Soong's class-to-table map,
 * and checkDBExist decides whether clearing runs.
 */
package com.lanravo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.ContraUtils;

import io.vokal.soong.Soong;

public class LanravoDBHelper extends Soong {

    public static final int DB_VERSION = 6;
    private Context mContext;
    private static LanravoDBHelper sInstance;

    private LanravoDBHelper(Context context) {
        super(context, "lanravo.db", DB_VERSION);

        mContext = context;
    }

    /**
     * Creates the instance on the first call; later calls ignore their context and return the same
     * object.
     */
    public static LanravoDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void clearDBOnExists() {
        if (checkDBExist()) {
            clearDB();
        }
    }

    public void deleteMatch(String matchId) {
        SQLiteDatabase writableDB = getWritableDatabase();
        writableDB.beginTransaction();
        try {
            // Without a Match entry in the map nothing is deleted, yet the transaction is still
            // marked successful.
            if (Soong.TABLE_MAP.containsKey(Match.class) ) {
                String matchTable = Soong.TABLE_MAP.get(Match.class);
                // The id is bound as an argument rather than placed in the SQL text; an unknown id
                // deletes nothing.
                writableDB.delete(matchTable, "id=?", new String[]{matchId});
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("delete from %s where id=%s;", matchTable, matchId));
            }

            writableDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDB.endTransaction();
        }
    }

    public void deletePlayer(String playerId) {
        SQLiteDatabase writableDB = getWritableDatabase();
        writableDB.beginTransaction();
        try {
            if (Soong.TABLE_MAP.containsKey(Player.class)) {
                String playerTable = Soong.TABLE_MAP.get(Player.class);
                writableDB.delete(playerTable, "id=?", new String[]{playerId});
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("delete from %s where id=%s", playerTable, playerId));
            }
            writableDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDB.endTransaction();
        }
    }

    /**
     * Checks only that the file is on disk, without opening it, using the name passed to the
     * constructor.
     */
    public boolean checkDBExist() {
        return mContext.getApplicationContext().getDatabasePath("lanravo.db").exists();
    }


}
