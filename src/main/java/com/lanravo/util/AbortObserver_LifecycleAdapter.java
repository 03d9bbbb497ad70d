/*
 * Routes lifecycle events to the matching AbortObserver callback: create, resume and pause go to
 * methods of those names, and destroy goes to onTerminate. Start and stop events, and every call
 * flagged onAny, reach no method.
 */
package com.lanravo.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AbortObserver_LifecycleAdapter implements GeneratedAdapter {
    final AbortObserver mReceiver;

    AbortObserver_LifecycleAdapter(AbortObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // With no logger, every matching event runs its callback; when a logger is given,
                // the callback runs only if the logger approves that method name.
                if (!hasLogger || logger.approveCall("onCreate", 1)) {
                    this.mReceiver.onCreate();
                }

            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("onTerminate", 1)) {
                    this.mReceiver.onTerminate();
                }

            } else if (event == Lifecycle.Event.ON_RESUME) {
                if (!hasLogger || logger.approveCall("onResume", 1)) {
                    this.mReceiver.onResume();
                }

            } else if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || logger.approveCall("onPause", 1))) {
                this.mReceiver.onPause();
            }
        }
    }
}
