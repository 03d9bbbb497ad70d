// Stand-in for React Native's IllegalViewOperationException (no JS engine).
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {

    public IllegalViewOperationException(String message) {
        super(message);
    }
}
