package com.lanravo;

import androidx.annotation.NonNull;

/**
 * Carries data received from a sync match to Unity, which reads it through {@link #getData()}.
 */
public class UnitySyncDataWrapper {
    private final byte[] mData;

    public UnitySyncDataWrapper(@NonNull byte[] data) {
        mData = data;
    }

    @NonNull
    public byte[] getData() {
        return mData;
    }
}
