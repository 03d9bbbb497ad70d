// Stand-in for React Native's DeviceEventManagerModule (no JS engine): only its JS emitter interface;
// ReactContext.getJSModule returns an emitter that keeps the events.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    private DeviceEventManagerModule() {
    }
}
