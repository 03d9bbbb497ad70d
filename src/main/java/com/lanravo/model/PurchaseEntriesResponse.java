/*
 * Holds the server's reply to an entries purchase: record id, user id, offer id and how many
 * entries remain. Gson fills it through the @Expose fields, and it is passed between components as
 * a Parcelable.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PurchaseEntriesResponse implements Parcelable {

    public static final Creator<PurchaseEntriesResponse> CREATOR = new Creator<PurchaseEntriesResponse>() {
        @Override
        public PurchaseEntriesResponse createFromParcel(Parcel in) {
            return new PurchaseEntriesResponse(in);
        }

        @Override
        public PurchaseEntriesResponse[] newArray(int size) {
            return new PurchaseEntriesResponse[size];
        }
    };

    @Expose private String id;
    /**
     * Primitive ints default to 0 when the reply omits them, so a missing count reads as zero
     * entries rather than null.
     */
    @Expose private int entriesRemaining;
    @Expose private String userId;
    @Expose private int liveEventTicketOffer;

    public PurchaseEntriesResponse() {
    }

    public String getUserId() {
        return userId;
    }

    public int getEntriesRemaining() {
        return entriesRemaining;
    }

    public String getId() {
        return id;
    }

    public int getLiveEventTicketOffer() {
        return liveEventTicketOffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(entriesRemaining);
        dest.writeString(userId);
        dest.writeInt(liveEventTicketOffer);
    }

    /**
     * Reads in the exact order writeToParcel writes: string, int, string, int. Reordering one side
     * shifts every later field.
     */
    protected PurchaseEntriesResponse(Parcel in) {
        this.id = in.readString();
        this.entriesRemaining = in.readInt();
        this.userId = in.readString();
        this.liveEventTicketOffer = in.readInt();
    }

}
