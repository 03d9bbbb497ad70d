/*
 * Translates integer blend-mode codes into Android PorterDuff modes using a table filled once in
 * the constructor.
 */
package com.lanravo.react.modules;

import android.graphics.PorterDuff;
import android.util.SparseArray;

class PorterDuffModeConverter {

    private SparseArray<PorterDuff.Mode> modeMap;

    PorterDuffModeConverter() {
        // Capacity 18 matches the eighteen entries put below.
        modeMap = new SparseArray<>(18);
        modeMap.put(0, PorterDuff.Mode.SRC_OVER);
        modeMap.put(1, PorterDuff.Mode.MULTIPLY);
        modeMap.put(2, PorterDuff.Mode.SCREEN);
        modeMap.put(3, PorterDuff.Mode.OVERLAY);
        modeMap.put(4, PorterDuff.Mode.DARKEN);
        modeMap.put(5, PorterDuff.Mode.LIGHTEN);
        // Codes 6 through 15 are unmapped and so fall to convert's default.
        modeMap.put(16, PorterDuff.Mode.CLEAR);
        modeMap.put(17, PorterDuff.Mode.SRC);
        modeMap.put(18, PorterDuff.Mode.SRC_IN);
        modeMap.put(19, PorterDuff.Mode.SRC_OUT);
        modeMap.put(20, PorterDuff.Mode.SRC_ATOP);
        modeMap.put(21, PorterDuff.Mode.DST_OVER);
        modeMap.put(22, PorterDuff.Mode.DST_IN);
        modeMap.put(23, PorterDuff.Mode.DST_OUT);
        modeMap.put(24, PorterDuff.Mode.DST_ATOP);
        modeMap.put(25, PorterDuff.Mode.XOR);
        modeMap.put(26, PorterDuff.Mode.ADD);
        modeMap.put(27, PorterDuff.Mode.ADD);
    }

    PorterDuff.Mode convert(int lanravoBlendMode) {
        // Any code without an entry, such as 10 or -1, yields SRC_IN rather than null; 26 and 27
        // both yield ADD.
        return modeMap.get(lanravoBlendMode, PorterDuff.Mode.SRC_IN);
    }
}
