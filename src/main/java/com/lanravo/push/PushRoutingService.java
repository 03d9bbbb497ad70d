/*
 * Decides how a parsed push is shown, based on which activities are in front. The IntentService
 * handles each queued message on a worker thread. During a match the message is stored in
 * preferences. With no resumed activity it becomes a system notification. If an activity other
 * than HomeActivity was last resumed, it is stored and notified. Otherwise it is posted on the
 * Otto bus for home to display. Monitor is registered on the Application and supplies the resumed
 * count and home flag that both this class and PushListenerService read.
 */
package com.lanravo.push;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanravo.Lanravo;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.PushUtils;
import com.squareup.otto.Bus;

import java.util.concurrent.atomic.AtomicInteger;

public class PushRoutingService extends IntentService {

    public static final String EXTRA_PUSH_MSG = "pushMessage";
    /**
     * Receives a PushMessage from onHandleIntent when HomeActivity was the last activity resumed.
     */
    public static final Bus PUSH_MESSAGE_BUS = new Bus();
    /**
     * Incremented after each notification, separately from the field of the same name in
     * PushJobIntentService, so each PendingIntent gets its own request code. With
     * FLAG_UPDATE_CURRENT, a repeated code would replace the extras of an earlier notification's
     * intent.
     */
    public static int UNIQUE_REQUEST_CODE = 0;
    public static final Monitor LIFECYCLE_MONITOR = new Monitor();
    /**
     * Notification ids for the pre-API 26 path, counting up from 0 so each push stays a separate
     * notification.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);

    private LanravoPreferences mPrefs;
    private NotificationChannel mChannel;
    private String CHANNEL_ID = "lanravoNotification";
    private String CHANNEL_NAME = "lanravo notifications";

    public PushRoutingService() {
        super(PushRoutingService.class.getSimpleName());
    }

    public static void registerLifeCycleMonitor(Context context) {
        // Unregistering first keeps repeated calls from adding the monitor twice, which would
        // count each resume twice. Both catches only log, so a failed cast or registration does
        // not stop the caller.
        try {
            ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch(Exception e) {
            ContraUtils.log("PushRoutingService", "e", e, "Failed to unregister lifecycle callbacks!");
        }
        try {
            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch(Exception e) {
            ContraUtils.log("PushRoutingService", "e", e, "Failed to register lifecycle callbacks!");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = LanravoPreferences.instance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
        PushMessage message = intent.getParcelableExtra(EXTRA_PUSH_MSG);

        if (message == null) {
            return;
        }

        // Do NOT send push if a match is in progress
        if (Lanravo.isMatchInProgress()) {
            // The message is stored instead of shown; nothing is displayed or posted during a
            // match.
            mPrefs.savePushMessage(message);
            return;
        }

        // If our activity count is zero, the app is backgrounded. Send a notification
        if (LIFECYCLE_MONITOR.getActiveActivityCount() == 0) {
            // Below API 26 the notification is built locally instead of through PushUtils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemNotificationWithChannelId(message);
            } else {
                systemNotification(message);
            }
            return;
        }

        // If another activity than home is in front, save the message and show a notification
        if (!LIFECYCLE_MONITOR.isHomeActive()) {
            mPrefs.savePushMessage(message);
            systemNotificationWithChannelId(message);
            return;
        }

        // The worker thread hands the post to the main looper, because Otto's default bus rejects
        // posts from other threads.
        new Handler(Looper.getMainLooper()).post(() -> PUSH_MESSAGE_BUS.post(message));
    }
    
    private void updateHomeScreenBadge(PushMessage message) {
        if(message.badgeCount >= 0) {
            ApplicationBadgeManager.setAppBadgeCount(getApplicationContext(), message.badgeCount);
        }
    }

    private void systemNotificationWithChannelId(PushMessage message) {

        // Uses the same 28-bit mask plus one as PushJobIntentService, so the id runs from 1 to
        // 268435456 and notifyId - 1 below is never negative.
        int notifyId = (int) (System.currentTimeMillis() & 0xfffffff) + 1;

        // Tapping opens DeepLinkDispatcherActivity here, unlike the HomeActivity target used by
        // PushJobIntentService.
        Notification notification = PushUtils.buildNotification(this, message, DeepLinkDispatcherActivity.class, UNIQUE_REQUEST_CODE, CHANNEL_ID);
        UNIQUE_REQUEST_CODE++;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        initializeNotificationChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(notifyId, notification);

        if (!LIFECYCLE_MONITOR.isHomeActive()) {
            // The foreground copy uses notifyId - 1, so stopForeground(true) removes only that
            // copy and leaves the notification posted under notifyId.
            startForeground(notifyId -1, notification);
            stopForeground(true);
        }
    }

    private void initializeNotificationChannel(){
        // Built once per instance and only on API 26 and up. Creating a channel whose id already
        // exists leaves the existing channel in place, so calling createNotificationChannel for
        // each message does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mChannel == null) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    private void systemNotification(PushMessage message) {

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setContentTitle(message.title)
                .setContentText(message.message)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), message.icon))
                .setSmallIcon(message.smallIcon)
                .setAutoCancel(true)
                .setChannelId("lanravoNotification");

        // Messages of 45 characters or more get the expandable big-text style; a 44-character
        // message keeps the default style.
        if(message.message != null && message.message.length() >= 45) {
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message.message));
        }

        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Icon: %s", message.icon) );
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Small Icon: %s", message.smallIcon) );
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Title: %s", message.title) );
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Text: %s", message.message) );

        Intent launchIntent = new Intent(this, DeepLinkDispatcherActivity.class);
        // Both extras travel in the PendingIntent to DeepLinkDispatcherActivity when the
        // notification is tapped.
        launchIntent.putExtra("LANRAVO_LOCAL_NOTIFICATION", true);
        launchIntent.putExtra(EXTRA_PUSH_MSG, message);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);


        PendingIntent pendingIntent = PendingIntent.getActivity(this, UNIQUE_REQUEST_CODE,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        UNIQUE_REQUEST_CODE++;

        notification.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(IDS.getAndIncrement(), notification.build());
    }


    public static class Monitor implements Application.ActivityLifecycleCallbacks {
        private static final Object LOCK = new Object();
        /**
         * These fields are static, so every Monitor instance shares one count and home flag; LOCK
         * guards the count but not sActiveHome.
         */
        private static int sActiveCount = 0;
        private static boolean sActiveHome;

        int getActiveActivityCount() {
            synchronized (LOCK) {
                return sActiveCount;
            }
        }

        boolean isHomeActive() {
            return sActiveHome;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ContraUtils.log(getClass().getSimpleName(),"d",String.format("Resumed: %s", activity.getClass().getSimpleName()));
            synchronized (LOCK) {
                sActiveCount++;
            }

            // Set on every resume and never cleared on pause, so isHomeActive reports whether the
            // most recently resumed activity is HomeActivity, even after it pauses.
            sActiveHome = activity instanceof HomeActivity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ContraUtils.log(getClass().getSimpleName(),"d",String.format("Paused: %s", activity.getClass().getSimpleName()));

            synchronized (LOCK) {
                sActiveCount--;
                // Clamped at zero so a pause without a counted resume, such as for an activity
                // resumed before registration, cannot push the count negative; for example, a
                // count of 0 stays 0 after a pause.
                if(sActiveCount < 0) {
                    sActiveCount = 0;
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ContraUtils.log("ActivityMonitor", "d", "onActivityCreated " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ContraUtils.log("ActivityMonitor", "d", "onActivityStarted " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ContraUtils.log("ActivityMonitor", "d", "onActivityStopped " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            ContraUtils.log("ActivityMonitor", "d", "onActivitySaveInstanceState " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ContraUtils.log("ActivityMonitor", "d", "onActivityDestroyed " + activity.getClass().getSimpleName());
        }
    }
}
