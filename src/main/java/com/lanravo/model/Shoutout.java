/*
 * Holds a shoutout record with an id, text, price and owned and active flags. Gson fills it from
 * JSON through its @Expose fields, or it is rebuilt from a Parcel. The two static factories build
 * partial objects that carry only flags. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Shoutout implements Parcelable {

    @Expose
    private String id;

    @Expose
    private String text;

    @Expose
    private Integer price;

    @Expose
    private Boolean owned;

    @Expose
    private Boolean active;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Integer getPrice() {
        return price;
    }

    public Boolean isOwned() {
        return owned;
    }

    public Boolean isActive() {
        return active;
    }

    /**
     * Returns an object with only active set to true, while id, text, price and owned stay null.
     */
    public static Shoutout createActivateShoutOut() {
        Shoutout action = new Shoutout();
        action.active = true;
        return action;
    }

    /**
     * Like createActivateShoutOut but also sets owned to true, and the other fields stay null.
     */
    public static Shoutout createBuyShoutOut() {
        Shoutout action = new Shoutout();
        action.active = true;
        action.owned = true;
        return action;
    }

    public Shoutout() {}

    /**
     * Reads fields in the exact order writeToParcel writes them. readValue is used for the boxed
     * fields so a null price or flag comes back as null instead of a default.
     */
    private Shoutout(Parcel in) {
        id = in.readString();
        text = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        owned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Shoutout> CREATOR = new Creator<Shoutout>() {
        @Override
        public Shoutout createFromParcel(Parcel in) {
            return new Shoutout(in);
        }

        @Override
        public Shoutout[] newArray(int size) {
            return new Shoutout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeValue(price);
        dest.writeValue(owned);
        dest.writeValue(active);
    }
}
