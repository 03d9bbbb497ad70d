// Stand-in for React Native's ReadableMapKeySetIterator (no JS engine).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
