/*
 * Schedules a one-shot wall-clock alarm that broadcasts to LocalNotificationReceiver after a given
 * number of seconds, reusing the PendingIntent built in the constructor.
 */
package com.lanravo.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanravo.storage.LanravoPreferences;

import java.util.Calendar;

public class LocalNotificationService {

	public static final int LOCAL_ALARM = 10001;
	public static final String LOCAL_NOTIF_TIME_ABORT = "local.notification.abort.time.remaining";

	private Context mContext;
	private PendingIntent mAlarmSender;

	public LocalNotificationService(Context context) {
		super();
		mContext = context;
		// Because the request code and intent stay the same, each later scheduling call replaces
		// the pending alarm rather than adding another.
		mAlarmSender = PendingIntent.getBroadcast(mContext, LOCAL_ALARM, new Intent(mContext, LocalNotificationReceiver.class), 0);
	}

	public void scheduleUnfinishedGameNotification(int timeRemainingInSec) {
		LanravoPreferences preferences = LanravoPreferences.instance(mContext);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, timeRemainingInSec);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device, so an input of 300 fires five minutes from now or
		// at the next wake-up after that.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), mAlarmSender);
	}
}
