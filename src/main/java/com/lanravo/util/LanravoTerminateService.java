package com.lanravo.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the SDK so that removing the app from the recent tasks during a match is recorded:
 * the process lifecycle never reports ON_DESTROY, so the AbortObserver is told here and the match
 * is reported as terminated on the next launch.
 */
public class LanravoTerminateService extends Service {

    private static final String TAG = "LanravoTerminateService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ContraUtils.log(TAG, "d", "onTaskRemoved");
        AbortObserver.getInstance().onTerminate();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
