/*
 * Wraps one Shoutout as a list entry for ShoutoutAdapter, picking its row layout from ownership
 * and carrying the shoutout across a Parcel.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Shoutout;
import com.lanravo.widget.AdapterItem;

/**
 * An {@link AdapterItem} representing a Shoutout.
 */
public class ShoutoutItem implements AdapterItem {

    public final Shoutout shoutout;

    public ShoutoutItem(Shoutout s) {
        shoutout = s;
    }

    private ShoutoutItem(Parcel in) {
        // Reads back the value written by writeToParcel, passing the Shoutout class loader so the
        // model type can be rebuilt.
        shoutout = (Shoutout) in.readValue(Shoutout.class.getClassLoader());
    }

    @Override
    public int getViewType() {

        // Owned shoutouts get the collected row type; every other shoutout gets the uncollected
        // type.
        if (shoutout.isOwned()) {
            return ShoutoutAdapter.COLLECTED_SHOUTOUT_ITEM_TYPE;
        }

        return ShoutoutAdapter.UNCOLLECTED_SHOUTOUT_ITEM_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(shoutout);
    }

    public static final Parcelable.Creator<ShoutoutItem> CREATOR = new Parcelable.Creator<ShoutoutItem>() {

        public ShoutoutItem createFromParcel(Parcel in) {
            return new ShoutoutItem(in);
        }

        public ShoutoutItem[] newArray(int size) {
            return new ShoutoutItem[size];
        }
    };
}
