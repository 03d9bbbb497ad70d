// Stand-in for React Native's ReadableType (no JS engine).
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
