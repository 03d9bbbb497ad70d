/*
 * A user account record that is built from a React Native ReadableMap or restored from an Android
 * Parcel, and exposes balances, flags and Ticketz progress through getters. The map constructor
 * fills each missing or null key with an empty string, zero or false. The no-argument constructor
 * and updateEmail leave fields null, and the numeric and flag getters turn that null into 0 or
 * false. writeToParcel and the Parcel constructor must read and write fields in exactly the same
 * order. Nullable numbers are stored behind a presence byte, and Booleans as a three-state byte.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

public class User implements Parcelable {

    /**
     * Ticketz balance, multiplier and progress toward a goal, nested in User and parcelled with it
     * through writeValue and readValue.
     */
    public static class TicketzInfo implements Parcelable {
        @Expose private long balance;
        @Expose private double multiplier;
        @Expose private double nextMultiplier;
        @Expose private long progress;
        @Expose private long goal;

        /**
         * Reads fields in the order writeToParcel writes them: long, double, double, long, long.
         * Changing either side alone shifts every later field.
         */
        protected TicketzInfo(Parcel in) {
            balance = in.readLong();
            multiplier = in.readDouble();
            nextMultiplier = in.readDouble();
            progress = in.readLong();
            goal = in.readLong();
        }

        protected TicketzInfo(@NonNull ReadableMap map) {
            // Balance is read as a double and cast to long, so a fractional value is truncated
            // toward zero, e.g. 12.9 becomes 12. A missing or null key yields 0.
            balance = map.hasKey("balance") && !map.isNull("balance") ? (long)map.getDouble("balance") : 0L;
            multiplier = map.hasKey("multiplier") && !map.isNull("multiplier") ? map.getDouble("multiplier") : 0.0;
            nextMultiplier = map.hasKey("next_multiplier") && !map.isNull("next_multiplier") ? map.getDouble("next_multiplier") : 0.0;
            // Progress and goal go through getInt and are widened to long, so map values outside
            // int range cannot be represented here.
            progress = map.hasKey("progress") && !map.isNull("progress") ? (long)map.getInt("progress") : 0L;
            goal = map.hasKey("goal") && !map.isNull("goal") ? (long)map.getInt("goal") : 0L;
        }

        public long getBalance() {
            return balance;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public double getNextMultiplier() {
            return nextMultiplier;
        }

        public long getProgress() {
            return progress;
        }

        public long getGoal() {
            return goal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeLong(balance);
            parcel.writeDouble(multiplier);
            parcel.writeDouble(nextMultiplier);
            parcel.writeLong(progress);
            parcel.writeLong(goal);
        }

        /**
         * Lets Parcel.readValue in User rebuild a TicketzInfo, using the class loader User passes
         * in.
         */
        public static final Creator<TicketzInfo> CREATOR = new Creator<TicketzInfo>() {
            @Override
            public TicketzInfo createFromParcel(Parcel in) {
                return new TicketzInfo(in);
            }

            @Override
            public TicketzInfo[] newArray(int size) {
                return new TicketzInfo[size];
            }
        };
    }

    @Expose private String id;
    @Expose private String username;
    @Expose private boolean canUpdateUsername;
    @Expose private String avatarUrl;
    @Expose private String flagUrl;
    @Expose private String email;
    /**
     * Boxed so that null can mean "not set". This holds for users made by the no-argument
     * constructor or updateEmail; the map constructor always stores a value.
     */
    @Expose private Double cashBalance;
    @Expose private Double bonusBalance;
    @Expose private Long zBalance;
    @Expose private Integer unreadSupportMessageCount;
    @Expose private Boolean emailVerified;
    @Expose private Boolean showSupportMessages;
    @Expose private TicketzInfo ticketz;

    /**
     * Leaves every field null or false; the getters below then report zero or false.
     */
    public User() {

    }

    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        canUpdateUsername = in.readByte() != 0;
        avatarUrl = in.readString();
        flagUrl = in.readString();
        email = in.readString();
        // A leading 0 byte means null and no value follows; 1 means the value follows. This
        // matches the branches in writeToParcel.
        cashBalance = in.readByte() == 0 ? null : in.readDouble();
        bonusBalance = in.readByte() == 0 ? null : in.readDouble();
        zBalance = in.readByte() == 0 ? null : in.readLong();
        unreadSupportMessageCount = in.readByte() == 0 ? null : in.readInt();
        byte emailVerifiedVal = in.readByte();
        // Byte 2 stands for a null Boolean, and otherwise any nonzero byte is true.
        emailVerified = emailVerifiedVal == 2 ? null : emailVerifiedVal != 0;
        byte showSupportMessagesVal = in.readByte();
        showSupportMessages = showSupportMessagesVal == 2 ? null : showSupportMessagesVal != 0;
        // readValue returns null when writeValue was given a null ticketz, and otherwise resolves
        // TicketzInfo.CREATOR through the supplied class loader.
        ticketz = (TicketzInfo) in.readValue(TicketzInfo.class.getClassLoader());
    }

    /**
     * Each key is checked with hasKey and isNull before it is read, so absent or JSON-null entries
     * fall back to "", 0 or false instead of failing in the typed getter.
     */
    protected User(@NonNull ReadableMap map) {
        id = ReadableMapUtils.getLongString(map, "id", "");
        username = map.hasKey("username") && !map.isNull("username") ? map.getString("username") : "";
        canUpdateUsername = map.hasKey("can_update_username") && !map.isNull("can_update_username") && map.getBoolean("can_update_username");
        avatarUrl = map.hasKey("avatar_url") && !map.isNull("avatar_url") ? map.getString("avatar_url") : "";
        flagUrl = map.hasKey("flag_url") && !map.isNull("flag_url") ? map.getString("flag_url") : "";
        email = map.hasKey("email") && !map.isNull("email") ? map.getString("email") : "";
        cashBalance = map.hasKey("cash_balance") && !map.isNull("cash_balance") ? map.getDouble("cash_balance") : 0.0;
        bonusBalance = map.hasKey("bonus_balance") && !map.isNull("bonus_balance") ? map.getDouble("bonus_balance") : 0.0;
        // Like Ticketz balance, read as a double and truncated to long.
        zBalance = map.hasKey("z_balance") && !map.isNull("z_balance") ? (long)map.getDouble("z_balance") : 0L;
        unreadSupportMessageCount = map.hasKey("unread_support_message_count") && !map.isNull("unread_support_message_count") ? map.getInt("unread_support_message_count") : 0;
        // Stored as false, not null, when the key is missing, so users built from a map never take
        // the null branch in writeToParcel.
        emailVerified = map.hasKey("email_verified") && !map.isNull("email_verified") && map.getBoolean("email_verified");
        showSupportMessages = map.hasKey("show_support_messages") && !map.isNull("show_support_messages") && map.getBoolean("show_support_messages");
        // Only field the map constructor can leave null; getTicketzInfo then returns null.
        ticketz = map.hasKey("ticketz") && !map.isNull("ticketz") ? new TicketzInfo(map.getMap("ticketz")) : null;
    }

    /**
     * Builds a partial User that carries only the new email. Every other field stays null, so for
     * example getCashBalance returns 0.0 and getUsername returns null.
     */
    public static User updateEmail(String newEmail) {
        User user = new User();
        user.email = newEmail;
        return user;
    }

    @Nullable
    public static User createFromReadableMap(@Nullable ReadableMap userMap) {
        return userMap != null ? new User(userMap) : null;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getCanUpdateUsername() {
        return canUpdateUsername;
    }

    /**
     * Null only for users not built from a map; callers then see 0.0.
     */
    public double getCashBalance() {
        return cashBalance == null ? 0.0 : cashBalance;
    }

    public void setCashBalance(double cashBalance) {
        this.cashBalance = cashBalance;
    }

    public double getBonusBalance() {
        return bonusBalance == null ? 0.0 : bonusBalance;
    }

    public long getZBalance() {
        return zBalance == null ? 0L : zBalance;
    }

    public int getUnreadSupportMessageCount() {
        return unreadSupportMessageCount == null ? 0 : unreadSupportMessageCount;
    }

    public void setZBalance(long zBalance) {
        this.zBalance = zBalance;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        // Unboxes only after the null check, so a null flag reads as false instead of throwing.
        return emailVerified != null && emailVerified;
    }

    public boolean shouldShowSupportMessages() {
        return showSupportMessages == null ? false : showSupportMessages;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketz;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("User{");
        builder.append("id=");
        builder.append(id);
        builder.append(",username=");
        builder.append(username);
        builder.append(",cashBalance=");
        builder.append(cashBalance);
        builder.append(",bonusBalance=");
        builder.append(bonusBalance);
        builder.append(",zBalance=");
        builder.append(zBalance);
        builder.append(",email=");
        builder.append(email);
        builder.append(",emailVerified=");
        builder.append(emailVerified);
        builder.append("}");

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeByte((byte) (canUpdateUsername ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        dest.writeString(email);
        // Each nullable number gets a presence byte, 0 for null and 1 followed by the value, so
        // the reader knows whether to consume a value.
        if (cashBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(cashBalance);
        }
        if (bonusBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bonusBalance);
        }
        if (zBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(zBalance);
        }
        if (unreadSupportMessageCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unreadSupportMessageCount);
        }
        // Uses 2 for null so that 0 and 1 stay free for false and true.
        if (emailVerified == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (emailVerified ? 1 : 0));
        }
        if (showSupportMessages == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (showSupportMessages ? 1 : 0));
        }
        // writeValue records the type along with the data, which is why the reader casts the
        // result and passes TicketzInfo's class loader.
        dest.writeValue(ticketz);
    }

    /**
     * Required by the Parcelable contract; delegates to the Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
