/*
 * Runs a foreground service that listens for connectivity changes while it is alive. onCreate
 * registers a ConnectivityChangeReceiver, records the started state and sets a repeating alarm.
 * onStartCommand promotes the service to the foreground with notification 11. onDestroy records
 * the stopped state, and calls release only when the stop came through
 * EmailProcessingHelper.stopConnectionService. release cancels the alarm, unregisters the receiver
 * and clears the receiver's static timer and connection flag.
 */
package com.belrorio.notificationfwpro.mailsender;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.ServiceDynamics;
import com.belrorio.notificationfwpro.receiver.AlarmReceiver;
import com.belrorio.notificationfwpro.util.Globals;
import com.belrorio.notificationfwpro.util.SystemNotification;

public class ConnectionService extends Service implements ServiceDynamics {
	public static final String TAG = "ConnectionService";
	private Context mContext;
	private Resources res;
	public int flagForceEnablingConnectionService = 0;
	/**
	 * Set by EmailProcessingHelper.stopConnectionService just before stopService. onDestroy reads
	 * it to decide whether to release, and release clears it again.
	 */
	public static boolean isConnectionServiceStoppedFromUser = false;
	public static boolean flagConnectionServiceStarted = false;
	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;
	boolean isMailProcessingSystemAvailable;

	public static boolean isFlagConnectionServiceStarted() {
		return ConnectionService.flagConnectionServiceStarted;
	}

	/**
	 * Keeps three copies of the started state in step: the static field, a broadcast carrying it
	 * under "STATUS", and a boolean preference under the given key.
	 */
	public static void setFlagConnectionServiceStarted(
			boolean flagConnectionServiceStarted,
			String SHAREDPREFERENCES,
	         String SERVICECONNECTIONSTARTED,
	         Context context) {
		ConnectionService.flagConnectionServiceStarted = flagConnectionServiceStarted;
		 Bundle bundle = new Bundle();
		 bundle.putBoolean("STATUS", flagConnectionServiceStarted);
		 Globals.sendGenericBroadcast(context,"com.belrorio.notificationfwpro.mailsender.SERVICE_STATUS_CHANGED", bundle);
		 Globals.savePreferences(SERVICECONNECTIONSTARTED,flagConnectionServiceStarted,SHAREDPREFERENCES, context);                      
	}
	
	/**
	 * Reads the stored preference, defaulting to true, rather than the instance field.
	 */
	public boolean isMailProcessingSystemAvailable(){
		return Globals.loadBooleanPreferences("email_processing_system_available","preferences", mContext ,true);
	}

	public void setMailProcessingSystemAvailable(
			boolean isMailProcessingSystemAvailable) {
		this.isMailProcessingSystemAvailable = isMailProcessingSystemAvailable;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding returns no interface.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
		res = mContext.getResources();
		try {			
			mReceiver = new ConnectivityChangeReceiver();
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver is registered on the base context, the same context release later
			// unregisters it from.
			mContext.registerReceiver(mReceiver,mIntentFilter);
			setFlagConnectionServiceStarted(true,"preferences", "service_connection_started",mContext);
			// The scan interval is stored in minutes with a default of 2, so the alarm repeats
			// every 2 * 60 * 1000 = 120000 ms. Alarm id 2 is the one release cancels.
			AlarmReceiver.setRepeating(mContext,2,Globals.loadIntPreferences("network_scan_interval","preferences", mContext ,2)*60*1000,2);
		} catch(Exception e) {
			// A failed setup stops the service through the helper, which sets the flag so
			// onDestroy runs release.
			EmailProcessingHelper.stopConnectionService(mContext);
			Log.e(TAG,"Register ConnectivityChangeReceiver failed");
		}
	}
	
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// An explicit start delivers an intent and resets the availability flag to true. When the
		// system restarts the service it may pass null, and then the flag is left as it is.
		if (intent != null ) {
			Globals.savePreferences("email_processing_system_available",true,"preferences",mContext);
		}
		// Notification channels exist only from API 26. Creating a channel that already exists
		// does not duplicate it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("ServiceChannel", "ServiceChannel", NotificationManager.IMPORTANCE_LOW));
		}
		// Runs on every start command, using the same notification id 11 each time.
		startForeground(11, 
				        SystemNotification.getNotification(mContext, res.getString(R.string.app_name), 
				        		                           "ConnectionService running...",11));		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isConnectionServiceStoppedFromUser) {
			release();
		}
		// Runs on every destroy, whether or not release ran.
		setFlagConnectionServiceStarted(false,"preferences", "service_connection_started" , mContext);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void release() {
		// Id 2 matches the alarm set in onCreate.
		AlarmReceiver.cancelAlarm(mContext,2);
		ConnectionService.isConnectionServiceStoppedFromUser = false;
		try {
			// Unregistering a receiver that is not registered throws, so this is ignored.
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		// Leaves the availability flag true after a release.
		Globals.savePreferences("email_processing_system_available",true,"preferences",mContext);
		ConnectivityChangeReceiver.releaseTimer();
		ConnectivityChangeReceiver.isConnected = false;
	}

}
