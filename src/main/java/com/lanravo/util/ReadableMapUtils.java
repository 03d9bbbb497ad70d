package com.lanravo.util;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class ReadableMapUtils {

    /**
     * Reads an id that JS may send as a number or as a string, as a string without a decimal part.
     */
    public static String getLongString(ReadableMap map, String key, String defaultValue) {
        if (map == null || !map.hasKey(key) || map.isNull(key)) {
            return defaultValue;
        }
        if (map.getType(key) == ReadableType.Number) {
            return String.valueOf((long) map.getDouble(key));
        }
        if (map.getType(key) == ReadableType.String) {
            return map.getString(key);
        }
        return defaultValue;
    }
}
