// Stand-in for React Native's Callback (no JS engine).
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
