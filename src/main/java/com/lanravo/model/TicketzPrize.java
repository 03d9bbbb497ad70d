/*
 * Represents a prize bought with ticketz: its cost, its cash value, a type, display text, and
 * image and details URLs. Gson fills the @Expose fields from JSON keys that match the snake_case
 * names. The Parcel constructor and writeToParcel must keep one field order so a prize can move
 * between Android components intact.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class TicketzPrize implements Parcelable {

    @Expose
    private String id;

    /**
     * Held as a long, and printed with digit grouping by toString.
     */
    @Expose
    private long ticketz_cost;

    @Expose
    private float cash_value;

    @Expose
    private String type;

    @Expose
    private String title;

    @Expose
    private String subtitle;

    @Expose
    private String description;

    @Expose
    private String image_url;

    @Expose
    private String details_url;

    @Expose
    private String banner;

    public String getId() {
        return id;
    }

    public long getTicketzCost() {
        return ticketz_cost;
    }

    public float getCashValue() {
        return cash_value;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getDetailsUrl() {
        return details_url;
    }

    public String getBanner() {
        return banner;
    }

    public TicketzPrize() {
    }

    /**
     * Reads the id, the cost, the cash value and then seven strings, in the order writeToParcel
     * writes them. A changed order would silently put strings into the wrong fields.
     */
    private TicketzPrize(Parcel in) {
        id = in.readString();
        ticketz_cost = in.readLong();
        cash_value = in.readFloat();
        type = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        image_url = in.readString();
        details_url = in.readString();
        banner = in.readString();
    }

    public static final Creator<TicketzPrize> CREATOR = new Creator<TicketzPrize>() {
        public TicketzPrize createFromParcel(Parcel in) {
            return new TicketzPrize(in);
        }

        public TicketzPrize[] newArray(int size) {
            return new TicketzPrize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(ticketz_cost);
        dest.writeFloat(cash_value);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(image_url);
        dest.writeString(details_url);
        dest.writeString(banner);
    }

    @NonNull
    @Override
    public String toString() {
        // Gives text such as "[p1:cash] Gift - 12,500 " for id "p1", type "cash", title "Gift" and
        // cost 12500, with a trailing space. The grouping separator follows the default locale.
        return String.format("[%s:%s] %s - %,d ", id, type, title, ticketz_cost);
    }
}
