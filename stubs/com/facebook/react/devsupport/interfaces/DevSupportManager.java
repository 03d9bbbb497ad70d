// Stand-in for React Native's DevSupportManager (no JS engine, so no dev support).
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {

    boolean getDevSupportEnabled();
}
