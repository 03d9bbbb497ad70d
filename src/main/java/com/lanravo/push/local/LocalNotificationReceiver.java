/*
 * Posts a match-reminder notification each time this broadcast arrives. It reads the stored
 * abort-time setting, puts it into the reminder text, uses the app icon as the large image, and
 * sets a tap to open the home screen. On Android O and later it registers the notification channel
 * before posting. Each notification takes a new id from a shared counter, so reminders stack
 * instead of replacing one another within one process.
 */
package com.lanravo.push.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives the 10001 event notification broadcast from our PendingIntent in {@link LocalNotificationService}.
 * This is most likely due to an AlarmManager firing an alarm to notify the user of an unsubmitted match.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Starts at 0 on each process start, so ids 0, 1, 2 and so on are unique only while the
     * process lives.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);

    private static final String CHANNEL_ID = "local_match_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, ?> settings = LanravoPreferences.instance(context).getSettings();

        // The stored value must be a String, or this cast throws ClassCastException.
        String abortMessage = (String) settings.get(LocalNotificationService.LOCAL_NOTIF_TIME_ABORT);
        String reminderMessage = String.format("You have %s minutes left to complete your match", abortMessage);

        PackageManager pm = context.getPackageManager();
        Drawable draw = pm.getApplicationIcon(context.getApplicationInfo());
        Bitmap bitmap = AppUtils.getBitmapFromDrawable(draw);

        // Request code 7 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts and
        // does not create a new one each time.
        PendingIntent pi = PendingIntent.getActivity(context, 7, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Match reminders", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists keeps the existing channel, so this can
            // safely run on every broadcast.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(reminderMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderMessage))
                .setLargeIcon(bitmap)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(pi);

        NotificationManagerCompat.from(context).notify(IDS.getAndIncrement(), notificationBuilder.build());
    }
}
