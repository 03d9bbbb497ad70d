// Stand-in for React Native's ReadableArray (no JS engine).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    ReadableMap getMap(int index);

    double getDouble(int index);

    ArrayList<Object> toArrayList();
}
