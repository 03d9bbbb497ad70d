// Stand-in for React Native's DefaultHardwareBackBtnHandler (no JS engine).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
