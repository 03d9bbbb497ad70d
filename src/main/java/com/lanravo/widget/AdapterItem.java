package com.lanravo.widget;

import android.os.Parcelable;

/**
 * An item of an {@link AbstractStateSavingAdapter}: parcelable so the adapter can save its
 * contents, and typed so the adapter can pick the view for it.
 */
public interface AdapterItem extends Parcelable {
    int getViewType();
}
