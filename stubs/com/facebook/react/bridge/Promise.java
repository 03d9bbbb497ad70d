// Stand-in for React Native's Promise (no JS engine).
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
