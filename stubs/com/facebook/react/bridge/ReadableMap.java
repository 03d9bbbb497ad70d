// Stand-in for React Native's ReadableMap (no JS engine).
package com.facebook.react.bridge;

/**
 * React Native's also declares toHashMap and getDynamic.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
