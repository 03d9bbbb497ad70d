// Stand-in for React Native's WritableNativeArray (no JS engine): backed by an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

    private final List<Object> mBackingList = new ArrayList<>();

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mBackingList.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mBackingList.get(index)).doubleValue();
    }

    /** Numbers come back as Double and nested arrays as ArrayList, as from React Native's bridge. */
    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mBackingList) {
            if (value instanceof Number) {
                list.add(((Number) value).doubleValue());
            } else if (value instanceof ReadableArray) {
                list.add(((ReadableArray) value).toArrayList());
            } else {
                // Maps stay as ReadableMap objects here. React Native's toArrayList turns them
                // into HashMap.
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public void pushString(String value) {
        mBackingList.add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mBackingList.add(map);
    }

    @Override
    public String toString() {
        return mBackingList.toString();
    }
}
