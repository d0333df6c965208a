/*
 * Gathers static helpers that start and stop ConnectionService and report errors. Stopping sets
 * the static stopped-from-user flag first, so the service's onDestroy releases its receiver and
 * alarm. Starting is refused when no account is stored, and error notification 2 is shown instead.
 * restartSession and refreshSession both reset the availability flag, and both stop and then start
 * the service when their argument is above 0. For 0 or below, restartSession only stops the
 * service, while refreshSession leaves it alone.
 */
package com.belrorio.notificationfwpro.mailsender;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.belrorio.notificationfwpro.MainActivity;
import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.util.Globals;
import com.belrorio.notificationfwpro.util.SystemNotification;

public class EmailProcessingHelper {
	
	public static void stopConnectionService(Context context) {
		ConnectionService.isConnectionServiceStoppedFromUser = true;
		context.stopService(new Intent(context,ConnectionService.class));				
	}
	
	public static void startConnectionService(Context context) {
		Resources res = context.getResources();
		// The service is never started without a stored account.
		if (!Globals.isValidValue(AuthPreferences.getUser(context)) ) {
			showNotificationError(context, res.getString(R.string.app_name), 
					                      res.getString(R.string.gmail_account_not_set),
					                      2);
		} else {
			context.startService(new Intent(context,ConnectionService.class));	
		}
	}	
	
	public static void restartSession(Context context,int restartSession) {
		try {
			Globals.savePreferences("email_processing_system_available",true,"preferences",context);
			if(restartSession > 0) {
				Log.i("EMailProcessing","restartSession");
				stopConnectionService(context);
				startConnectionService(context);
			} else {
				Log.i("EMailProcessing","Completed");
				stopConnectionService(context);	
			}
		} catch(Exception e) {
			e.printStackTrace();
			stopConnectionService(context);	
		}			
	}
		
	public static void refreshSession(Context context,int restartSession) {
		try {
			Globals.savePreferences("email_processing_system_available",true,"preferences",context);
			if(restartSession > 0) {
				Log.i("EMailProcessing","refreshSession");
				stopConnectionService(context);
				startConnectionService(context);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Builds a notification that opens MainActivity; any exception while showing it is ignored.
	 */
	public static void showNotificationError(Context context,String title,String text,int id) {
		try {
			Intent intent = new Intent(context, MainActivity.class);
			SystemNotification notification = new SystemNotification(title, text , "ic_error_white_18dp", context, id, intent);
			notification.show();
		} catch(Exception ex) {
		}
	}
}
