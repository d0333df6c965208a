package com.belrorio.notificationfwpro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belrorio.notificationfwpro.mailsender.ConnectivityChangeReceiver;

/**
 * Repeating alarm that makes the connectivity check again, so that pending email is tried again
 * while ConnectionService runs.
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		new ConnectivityChangeReceiver().onReceive(context, intent);
	}

	/**
	 * type is an AlarmManager type; the ELAPSED_REALTIME ones count from boot, the RTC ones from
	 * the epoch. id is the request code that cancelAlarm takes.
	 */
	public static void setRepeating(Context context, int id, long intervalMillis, int type) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long now = (type == AlarmManager.ELAPSED_REALTIME || type == AlarmManager.ELAPSED_REALTIME_WAKEUP)
				? SystemClock.elapsedRealtime() : System.currentTimeMillis();
		alarmManager.setRepeating(type, now + intervalMillis, intervalMillis, getPendingIntent(context, id));
	}

	public static void cancelAlarm(Context context, int id) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getPendingIntent(context, id));
	}

	private static PendingIntent getPendingIntent(Context context, int id) {
		return PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
