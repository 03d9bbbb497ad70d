// Stand-in for React Native's ReactContext (no JS engine): holds the native modules registered by the instance
// manager and keeps every event emitted to JS, in order, in getEmittedEvents().
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final List<Pair<String, Object>> mEmittedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Object>>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    mEmittedEvents.add(Pair.create(eventName, data));
                }
            };
    private volatile boolean mHasActiveInstance;

    public ReactContext(Context base) {
        super(base);
    }

    /** Registers the modules by class; the context is then active, as once React Native's instance is set. */
    public void initializeWithModules(Collection<? extends NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getClass(), module);
        }
        mHasActiveInstance = true;
    }

    public boolean hasActiveCatalystInstance() {
        return mHasActiveInstance;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        NativeModule module = mNativeModules.get(nativeModuleInterface);
        if (module == null) {
            for (NativeModule candidate : mNativeModules.values()) {
                if (nativeModuleInterface.isInstance(candidate)) {
                    module = candidate;
                }
            }
        }
        return nativeModuleInterface.cast(module);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " without a JS engine");
        }
        return jsInterface.cast(mEventEmitter);
    }

    /** The (event name, payload) pairs emitted to JS through RCTDeviceEventEmitter. */
    public List<Pair<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }
}
