/*
 * Holds a tournament category with its name, description, type, highlight text and tournaments,
 * marked with @Expose for Gson and passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.List;

public class TournamentCategory implements Parcelable, Comparable<TournamentCategory>{

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    @Unique
    private String type;

    @Expose
    private String highlight_text;

    @Expose
    private List<Tournament> tournaments;

    /**
     * Reads fields in the same order writeToParcel writes them, since a mismatch would shift each
     * later string into the wrong field. The list is created first because readTypedList fills an
     * existing list.
     */
    private TournamentCategory(Parcel in) {
        name = in.readString();
        description = in.readString();
        type = in.readString();
        highlight_text = in.readString();
        tournaments = new ArrayList<>();
        in.readTypedList(tournaments, Tournament.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(highlight_text);
        dest.writeTypedList(tournaments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    public static Creator<TournamentCategory> CREATOR = new Creator<TournamentCategory>() {
        @Override
        public TournamentCategory createFromParcel(Parcel in) {
            return new TournamentCategory(in);
        }

        @Override
        public TournamentCategory[] newArray(int size) {
            return new TournamentCategory[size];
        }
    };

    @Override
    public int compareTo(@NonNull TournamentCategory o) {
        // Compares the other name against this one, so sorting is descending by name: given
        // "Arena" and "Blitz", "Blitz" comes first.
        return o.getName().compareTo(name);
    }
}
