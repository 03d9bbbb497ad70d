package com.lanravo.util;

import android.os.Handler;
import android.os.HandlerThread;

import javax.inject.Inject;

/**
 * Gives access to a background thread for work that must stay off the UI thread.
 */
public class ConcurrencyUtil {

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    @Inject
    public ConcurrencyUtil() {
    }

    public synchronized Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            mBackgroundThread = new HandlerThread("LanravoBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        return mBackgroundHandler;
    }
}
