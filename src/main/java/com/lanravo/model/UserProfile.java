/*
 * A player's public profile, with stats, trophies, match-history strings and a join date kept as
 * text. It is parcelled field by field through writeToParcel and CREATOR, which must stay in the
 * same order. Only the Parcel CREATOR sets fields here, and the @Expose marks are Gson's field
 * annotations. getJoinedDate parses the join text lazily and caches the result in a field that is
 * not parcelled.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserProfile implements Parcelable {

    /**
     * One instance shared by all profiles, set to UTC in the static block. A "yyyy-MM-dd" string
     * therefore parses to midnight UTC of that day, whatever the device zone.
     */
    public final static SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose private String id;
    @Expose private String username;
    @Expose private String joined;
    private Date joinedDate;
    @Expose private String avatar_url;
    @Expose private String shoutout;
    @Expose private int total_games_played;
    @Expose private int trophies_awarded;
    @Expose private int trophies_earned;
    @Expose private int trophies_total;
    @Expose private String[] trophy_case;
    @Expose private int wins;
    @Expose private int win_streak;
    @Expose private String recent_match_history;
    @Expose private String pvp_match_history;
    @Expose private String flag_url;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The ParsePosition overload returns null on unparsable text instead of throwing, and text
     * after a leading valid date is ignored. A null result is not cached, so the next call parses
     * again.
     */
    public Date getJoinedDate() {
        if (joinedDate == null) {
            joinedDate = PARSER.parse(joined, new ParsePosition(0));
        }
        return joinedDate;
    }

    public String getJoined() {
        return joined;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getShoutout() {
        return shoutout;
    }

    public int getTotalGamesPlayed() {
        return total_games_played;
    }

    public int getTrophiesEarned() {
        return trophies_earned;
    }

    public int getTrophiesAwarded() {
        return trophies_awarded;
    }

    public int getTrophiesTotal() {
        return trophies_total;
    }

    /**
     * Returns the field itself, so any change a caller makes to the array also changes this
     * profile.
     */
    public String[] getTrophyCase() {
        return trophy_case;
    }

    public int getWins() {
        return wins;
    }

    public int getWinStreak() {
        return win_streak;
    }

    public String getRecentMatchHistory() {
        return recent_match_history;
    }

    public String getPvpMatchHistory() {
        return pvp_match_history;
    }

    public String getFlagUrl() {
        return flag_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(username);
        parcel.writeString(joined);
        parcel.writeString(avatar_url);
        parcel.writeString(shoutout);
        parcel.writeInt(total_games_played);
        parcel.writeInt(trophies_awarded);
        parcel.writeInt(trophies_earned);
        parcel.writeInt(trophies_total);
        // A null array is written as a marker that createStringArray turns back into null.
        parcel.writeStringArray(trophy_case);
        parcel.writeInt(wins);
        parcel.writeInt(win_streak);
        parcel.writeString(recent_match_history);
        parcel.writeString(pvp_match_history);
        parcel.writeString(flag_url);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel parcel) {
            // Rebuilds through the default constructor and assigns private fields directly, in the
            // same order writeToParcel wrote them.
            UserProfile profile = new UserProfile();
            profile.id = parcel.readString();
            profile.username = parcel.readString();
            profile.joined = parcel.readString();
            profile.avatar_url = parcel.readString();
            profile.shoutout = parcel.readString();
            profile.total_games_played = parcel.readInt();
            profile.trophies_awarded = parcel.readInt();
            profile.trophies_earned = parcel.readInt();
            profile.trophies_total = parcel.readInt();
            profile.trophy_case = parcel.createStringArray();
            profile.wins = parcel.readInt();
            profile.win_streak = parcel.readInt();
            profile.recent_match_history = parcel.readString();
            profile.pvp_match_history = parcel.readString();
            profile.flag_url = parcel.readString();
            return profile;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
