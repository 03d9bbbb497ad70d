/*
 * Sends events to Otto subscribers on the main thread, whatever thread post() is called from.
 * While paused, events queue in order and are replayed when setPaused(false) runs. The pause flag
 * and the queue share the instance lock, and delivery happens outside it.
 */
package com.lanravo.api;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide Otto bus. Events are delivered on the main thread; while paused they are held and
 * delivered once the bus is resumed.
 */
public final class SingletonBus {

    public static final SingletonBus INSTANCE = new SingletonBus();

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mPendingEvents = new ArrayList<>();
    private boolean mPaused;

    private SingletonBus() {
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void setPaused(boolean paused) {
        List<Object> events;
        synchronized (this) {
            mPaused = paused;
            if (paused) {
                return;
            }
            // The queue is copied and cleared under the lock and replayed outside it. Each
            // replayed post() checks the flag again, so a pause set during replay queues the
            // remaining events instead of losing them.
            events = new ArrayList<>(mPendingEvents);
            mPendingEvents.clear();
        }
        for (Object event : events) {
            post(event);
        }
    }

    public void post(final Object event) {
        synchronized (this) {
            if (mPaused) {
                mPendingEvents.add(event);
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> mBus.post(event));
        }
    }
}
