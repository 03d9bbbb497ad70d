/*
 * Adapter item for a divider row in the shoutout list. It reports the DIVIDER view type, carries
 * no data, and goes through a Parcel as an empty record.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lanravo.widget.AdapterItem;

/**
 * Divider row between two shoutouts.
 */
public class ShoutoutDividerItem implements AdapterItem {

    public ShoutoutDividerItem() {
    }

    /**
     * @return a holder for an inflated divider row; dividers have nothing to bind or click.
     */
    public static ShoutoutViewHolder getViewHolder(View view) {
        // The anonymous holder's bind does nothing, so the divider row stays as inflated.
        return new ShoutoutViewHolder(view, null) {
            @Override
            public void bind(AdapterItem item) {
            }
        };
    }

    @Override
    public int getViewType() {
        return ShoutoutAdapter.DIVIDER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches CREATOR building a new divider without reading from the
     * Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ShoutoutDividerItem> CREATOR = new Parcelable.Creator<ShoutoutDividerItem>() {
        public ShoutoutDividerItem createFromParcel(Parcel in) {
            return new ShoutoutDividerItem();
        }

        public ShoutoutDividerItem[] newArray(int size) {
            return new ShoutoutDividerItem[size];
        }
    };
}
