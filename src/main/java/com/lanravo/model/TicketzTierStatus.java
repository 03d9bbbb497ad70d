/*
 * Holds a ticketz tier list with a help text, and can travel in a Parcel. The outer class writes a
 * presence byte before the list, so a null list and an empty list stay distinct. Each element is
 * then handled by Tiers, whose boxed fields go through writeValue and readValue so that nulls
 * survive. Both classes keep their read and write orders in step.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TicketzTierStatus implements Parcelable {

    @Expose
    private String help_text;

    /**
     * May be null, and the parcel code keeps a null list apart from an empty one.
     */
    @Expose
    private List<Tiers> tiers;

    public String getHelpText() {
        return help_text;
    }

    public List<Tiers> getTiers() {
        return tiers;
    }

    public TicketzTierStatus() {}
    /**
     * Byte 0x01 means a list follows and is read into a new ArrayList. Any other byte leaves tiers
     * null.
     */
    protected TicketzTierStatus(Parcel in) {
        help_text = in.readString();
        if (in.readByte() == 0x01) {
            tiers = new ArrayList<>();
            in.readList(tiers, Player.class.getClassLoader());
        } else {
            tiers = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(help_text);
        // Writes 0x00 for a null list, or 0x01 followed by the list, whose elements writeList
        // encodes one by one.
        if (tiers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tiers);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TicketzTierStatus> CREATOR = new Parcelable.Creator<TicketzTierStatus>() {
        @Override
        public TicketzTierStatus createFromParcel(Parcel in) {
            return new TicketzTierStatus(in);
        }

        @Override
        public TicketzTierStatus[] newArray(int size) {
            return new TicketzTierStatus[size];
        }
    };

    /**
     * One tier with an id, a multiplier, a name, a ticketz amount and an image. Every number is
     * boxed and may be null.
     */
    public static class Tiers implements Parcelable {

        @Expose
        private Integer id;

        @Expose
        private Float multiplier;

        @Expose
        private String name;

        @Expose
        private Integer ticketz;

        @Expose
        private String image;

        public Integer getId() {
            return id;
        }

        public Float getMultiplier() {
            return multiplier;
        }

        public String getName() {
            return name;
        }

        public Integer getTicketz() {
            return ticketz;
        }

        public String getImage() {
            return image;
        }

        public Tiers() {}

        /**
         * Reads id, multiplier, name, ticketz and image, the order writeToParcel writes them in.
         * readValue restores a null number as null.
         */
        protected Tiers(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            multiplier = (Float) in.readValue(Float.class.getClassLoader());
            name = in.readString();
            ticketz = (Integer) in.readValue(Integer.class.getClassLoader());
            image = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeValue(multiplier);
            dest.writeString(name);
            dest.writeValue(ticketz);
            dest.writeString(image);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Tiers> CREATOR = new Parcelable.Creator<Tiers>() {
            @Override
            public Tiers createFromParcel(Parcel in) {
                return new Tiers(in);
            }

            @Override
            public Tiers[] newArray(int size) {
                return new Tiers[size];
            }
        };
    }
}
