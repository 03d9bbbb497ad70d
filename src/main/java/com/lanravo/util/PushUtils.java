/*
 * Builds a high-priority notification for a push message that, when tapped, opens the given
 * activity class with the message and a local-notification marker as extras. Messages of 45 or
 * more characters also get an expanded big-text style.
 */
package com.lanravo.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.lanravo.push.PushMessage;

public class PushUtils {
    public static Notification buildNotification(Context context, PushMessage pushMessage, Class clazz, int pendingIntentId, String channelId) {
        Intent notificationIntent = new Intent(context, clazz);
        notificationIntent.putExtra("LANRAVO_LOCAL_NOTIFICATION", true);
        notificationIntent.putExtra("pushMessage", pushMessage);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        notificationIntent.addFlags(805306368);
        // FLAG_UPDATE_CURRENT keyed by pendingIntentId means a later call with the same id
        // replaces the extras of the earlier pending intent, so distinct ids keep separate
        // notifications' taps apart.
        PendingIntent intent = PendingIntent.getActivity(context, pendingIntentId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(intent)
                .setSmallIcon(pushMessage.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushMessage.icon))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.message );
        // With 45 or more characters the collapsed line may cut the text off, so BigTextStyle
        // shows the whole message when expanded.
        if (pushMessage.message.length() >= 45) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(pushMessage.title)
                    .bigText(pushMessage.message));
        }
        return builder.build();
    }
}
