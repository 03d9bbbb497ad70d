/*
 * Holds one player's entry in a match, built from a React Native ReadableMap passed over the
 * bridge, restored from an Android Parcel, or tied to a Match through setMatch. The map
 * constructor gives each field a default when its key is absent, null or of the wrong type. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. setMatch derives
 * the uuid that, together with matchRemoteId, forms the unique column pair declared on the class,
 * while ordering, equality and hashing go by position alone.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The pair matchRemoteId and uuid must be unique, and setMatch is the method that sets both.
 */
@Unique(columns = {"matchRemoteId", Player.UUID})
public class Player extends Model implements Parcelable, Comparable<Player> {
    // Package-private so the class annotation can name it.
    static final String UUID = "uuid";
    private static final String MATCH_LOCAL_ID = "match_local_id";
    private static final String MATCH_REMOTE_ID = "match_remote_id";
    private static final String ID = "id";
    private static final String USER_ID = "user_id";
    private static final String NAME = "name";
    private static final String AVATAR_URL = "avatar_url";
    private static final String BEST_SCORE = "best_score";
    private static final String FLAG_URL = "flag_url";
    private static final String SCORE = "score";
    private static final String POSITION = "position";
    private static final String CASH_PRIZE = "cash_prize";
    private static final String Z_PRIZE = "z_prize";
    private static final String TICKETZ_PRIZE = "ticketz_prize";
    private static final String SHOUTOUT = "shoutout";
    private static final String STATE = "state";
    private static final String ENTRY_ID = "entry_id";
    private static final String REPLAY_URL = "replay_url";
    private static final String OUTCOME = "outcome";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    // State values compared against state, except LIVE, which setMatch compares against the match
    // category.
    private static final String FINISHED = "FINISHED";
    private static final String STARTED = "STARTED";
    private static final String PENDING = "PENDING";
    private static final String LIVE = "LIVE";
    private static final String ABORTED = "ABORTED";
    // Rebuilds players through the Parcel constructor, so its read order governs what comes back.
    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    // These three lack @Expose, so a Gson instance that honours only exposed fields leaves them
    // out.
    private String uuid;
    private long matchLocalId;
    private String matchRemoteId;

    @Expose private String id;
    @Expose private String userId;
    @Expose private String name;
    @Expose private String avatarUrl;
    @Expose private String flagUrl;
    // Boxed so a missing score can stay null, while the other numbers fall back to 0 or -1.
    @Expose private Double score;
    @Expose private double bestScore;
    @Expose private int position;
    @Expose private double cashPrize;
    @Expose private long zPrize;
    @Expose private long ticketzPrize;
    @Expose private String shoutout;
    @Expose private String state;
    @Expose private String entryId;
    @Expose private String replayUrl;
    @Expose private String outcome;
    @Expose private String thumbnailUrl;

    // Links this player to a match and derives its uuid, so id should already hold the player's id
    // when this runs.
    public void setMatch(Match match) {
        if (LIVE.equals(match.getCategory())) {
            // A live match gets a fresh random uuid on every call, so calling setMatch twice gives
            // two different keys.
            this.uuid = java.util.UUID.randomUUID().toString();
        } else {
            // A name-based UUID over the match id followed by the player id, so the same match and
            // player always give the same uuid.
            this.uuid = java.util.UUID.nameUUIDFromBytes((match.getId() + this.id).getBytes()).toString();
        }
        this.matchLocalId = match._id;
        this.matchRemoteId = match.getId();
    }

    public String getMatchId() {
        return this.matchRemoteId;
    }

    public String getId() {
        return this.id;
    }

    // An empty outcome, the map constructor's default, makes both isWinner and isTie false.
    public boolean isWinner() {
        return "WIN".equals(this.outcome);
    }

    public boolean isTie() {
        return "DRAW".equals(this.outcome);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public Double getScore() {
        return score;
    }

    public double getBestScore() {
        return bestScore;
    }

    public int getPosition() {
        return position;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public long getZPrize() {
        return zPrize;
    }

    public long getTicketzPrize() {
        return ticketzPrize;
    }

    public String getShoutout() {
        return shoutout;
    }

    public String getState() {
        return state;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOutcome() {
        return outcome;
    }

    @Override
    public int compareTo(@NonNull Player player) {
        // Sorts ascending by position, so a player at position 1 comes before one at 2.
        return Integer.valueOf(position).compareTo(player.getPosition());
    }

    //Return the player's thumbnail url if not null otherwise return the avatarUrl
    public String getAvailableThumbnailUrl() {
        // The map constructor stores "" rather than null for a missing thumbnail, and an empty
        // string is returned as is without falling back.
        return getThumbnailUrl() == null ? getAvatarUrl() : getThumbnailUrl();
    }

    public boolean isAborted() {
        return ABORTED.equals(getState());
    }

    public boolean isFinished() {
        return FINISHED.equals(getState());
    }

    public boolean isStarted() {
        return STARTED.equals(getState());
    }

    public boolean isPending() {
        return PENDING.equals(getState());
    }

    // Reads each key defensively: strings default to "", numbers to 0, and zPrize, ticketzPrize
    // and cashPrize to -1 so an absent prize stays distinct from zero.
    protected Player(ReadableMap map) {
        this.uuid = map.hasKey(UUID) ? map.getString(UUID) : "";
        this.matchLocalId = map.hasKey(MATCH_LOCAL_ID) ? (long) map.getDouble(MATCH_LOCAL_ID) : 0L;
        this.matchRemoteId = map.hasKey(MATCH_REMOTE_ID) ? map.getString(MATCH_REMOTE_ID) : "";
        this.id = ReadableMapUtils.getLongString(map, ID, "0");
        // userId is taken only when it is a number, read as a double and cut to a long, so 1234.0
        // becomes "1234". Any other type gives "0".
        this.userId = map.hasKey(USER_ID) && map.getType(USER_ID) == ReadableType.Number ? String.valueOf((long) map.getDouble(USER_ID)) : "0";
        this.name = map.hasKey(NAME) ? map.getString(NAME) : "";
        this.avatarUrl = map.hasKey(AVATAR_URL) ? map.getString(AVATAR_URL) : "";
        this.flagUrl = map.hasKey(FLAG_URL) ? map.getString(FLAG_URL) : "";
        // score stays null unless a non-null number is present.
        this.score = map.hasKey(SCORE) && map.getType(SCORE) == ReadableType.Number && !map.isNull(SCORE)? map.getDouble(SCORE) : null;
        this.bestScore = map.hasKey(BEST_SCORE) && map.getType(BEST_SCORE) == ReadableType.Number && !map.isNull(BEST_SCORE) ? map.getDouble(BEST_SCORE) : 0;
        // If reading position throws, the exception is swallowed and position keeps its field
        // default of 0.
        try {
            this.position = map.hasKey(POSITION) && map.getType(POSITION) == ReadableType.Number && !map.isNull(POSITION) ? map.getInt(POSITION) : 0;
        } catch (Exception e) {
        }
        // Prize counts arrive as doubles and are cut to long, so 5.9 becomes 5.
        this.zPrize = map.hasKey(Z_PRIZE) && map.getType(Z_PRIZE) == ReadableType.Number && !map.isNull(Z_PRIZE) ? (long) map.getDouble(Z_PRIZE) : -1L;
        this.ticketzPrize = map.hasKey(TICKETZ_PRIZE) && map.getType(TICKETZ_PRIZE) == ReadableType.Number && !map.isNull(TICKETZ_PRIZE) ? (long) map.getDouble(TICKETZ_PRIZE) : -1L;
        this.shoutout = map.hasKey(SHOUTOUT) ? map.getString(SHOUTOUT) : "";
        this.state = map.hasKey(STATE) ? map.getString(STATE) : "";
        this.entryId = map.hasKey(ENTRY_ID) ? map.getString(ENTRY_ID) : "";
        // These three also check isNull, so an explicit null in the map becomes "" like a missing
        // key.
        this.replayUrl = map.hasKey(REPLAY_URL) && !map.isNull(REPLAY_URL) ? map.getString(REPLAY_URL) : "";
        this.outcome = map.hasKey(OUTCOME) && !map.isNull(OUTCOME) ? map.getString(OUTCOME) : "";
        this.thumbnailUrl = map.hasKey(THUMBNAIL_URL) && !map.isNull(THUMBNAIL_URL) ? map.getString(THUMBNAIL_URL) : "";
        try {
            // -1L widens to -1.0 here. If getDouble throws, cashPrize keeps its field default of
            // 0.0.
            this.cashPrize = map.hasKey(CASH_PRIZE) && !map.isNull(CASH_PRIZE) ? map.getDouble(CASH_PRIZE) : -1L;
        } catch (Exception e) {
        }
    }

    @Nullable
    public static Player createFromReadableMap(@Nullable ReadableMap map) {
        // Returns null for a null map instead of building an empty player.
        if (map == null) return null;
        return new Player(map);
    }

    @Nullable
    public static ArrayList<Player> createFromReadableArray(@Nullable ReadableArray array) {
        if (array == null) return null;
        // An empty array gives an empty list, and each element goes through the map constructor in
        // order.
        ArrayList<Player> players = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            players.add(new Player(array.getMap(i)));
        }
        return players;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    // Boxes the primitive, so a score set here is never null.
    public void setScore(double score) {
        this.score = score;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Player)) return false;

        Player player = (Player) o;

        // Only position is compared, so two players with the same position are equal whatever
        // their names or ids.
        return this.position == player.position;

    }

    @Override
    public int hashCode() {
        // Kept in step with equals, which also uses position alone.
        return this.position;
    }

    @Override
    public String toString() {
        // Shows "ABORTED" in place of the score for an aborted player. A null score prints as
        // "null".
        return String.format(Locale.getDefault(), "%s [%s] #%d (Score: %s)", name, id, position, !"ABORTED".equals(state) ? score : "ABORTED");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Must read in the same order and with the same types as writeToParcel. A change to either
    // method has to be mirrored in the other.
    protected Player(Parcel in) {
        uuid = in.readString();
        matchLocalId = in.readLong();
        matchRemoteId = in.readString();
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        flagUrl = in.readString();
        // A score that was null when written comes back as 0.0, not null.
        score = in.readDouble();
        bestScore = in.readDouble();
        position = in.readInt();
        cashPrize = in.readDouble();
        zPrize = in.readLong();
        ticketzPrize = in.readLong();
        shoutout = in.readString();
        state = in.readString();
        entryId = in.readString();
        replayUrl = in.readString();
        outcome = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeLong(matchLocalId);
        dest.writeString(matchRemoteId);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        // Parcel cannot hold a null double, so a null score is written as 0.0.
        dest.writeDouble(score == null ? 0.0 : score);
        dest.writeDouble(bestScore);
        dest.writeInt(position);
        dest.writeDouble(cashPrize);
        dest.writeLong(zPrize);
        dest.writeLong(ticketzPrize);
        dest.writeString(shoutout);
        dest.writeString(state);
        dest.writeString(entryId);
        dest.writeString(replayUrl);
        dest.writeString(outcome);
        dest.writeString(thumbnailUrl);
    }
}
