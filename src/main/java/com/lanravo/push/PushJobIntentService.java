/*
 * Turns a queued push intent into a system notification that opens HomeActivity, running on the
 * JobIntentService worker. The intent comes from PushListenerService with the message under
 * "pushMessage", the same key PushRoutingService uses, so one intent can be handed to either
 * service.
 */
package com.lanravo.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.PushUtils;

public class PushJobIntentService extends JobIntentService {
    /**
     * JobIntentService needs the same job id on every enqueue for this service class.
     */
    public static final int JOB_ID = 1;
    public static final String EXTRA_PUSH_MSG = "pushMessage";
    private NotificationChannel mChannel;
    public static int UNIQUE_REQUEST_CODE;
    private String CHANNEL_ID = "lanravoNotification";
	private String CHANNEL_NAME = "lanravo notifications";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PushJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PushMessage message = intent.getParcelableExtra(EXTRA_PUSH_MSG);
        if (message == null) {
            return;
        }
        systemNotificationWithChannelId(message);
    }

    private void systemNotificationWithChannelId(PushMessage message) {
        // Keeps the low 28 bits of the clock and adds one, so the id is always positive; for
        // example, low bits of 0 give id 1.
        int notifyId = (int) (System.currentTimeMillis() & 0xfffffff) + 1;

        Notification notification = PushUtils.buildNotification(this, message, HomeActivity.class, UNIQUE_REQUEST_CODE, CHANNEL_ID);
        // Incremented after each build so the next notification passes a different request code.
        UNIQUE_REQUEST_CODE++;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        initializeNotificationChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(notifyId, notification);
    }

    /**
     * Built once per service instance and only on API 26 and up; on older versions mChannel stays
     * null and is never passed on.
     */
    private void initializeNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mChannel == null) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
    }
}
