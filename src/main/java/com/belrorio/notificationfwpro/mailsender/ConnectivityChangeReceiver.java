/*
 * Reacts to each connectivity broadcast by checking whether Wi-Fi or mobile data is connected.
 * When it is, it starts one shared countdown of email_processing_delay seconds, default 10. When
 * the countdown ends, it gets an OAuth token for the stored Google account and runs EmailSender on
 * the thread-pool executor. Losing the connection cancels the countdown and, if the availability
 * flag is false, cancels the running sender. Getting a token means invalidating the cached one and
 * requesting a new one; failures loop back through requestNewToken until the request limit.
 * countDownTimer and isConnected are static, shared with ConnectionService.release.
 */
package com.belrorio.notificationfwpro.mailsender;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.util.Globals;
import com.belrorio.notificationfwpro.util.TaskHelper;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	public static final String TAG = "ConnectivityCR";
	boolean isMailProcessingSystemAvailable;
	private AccountManager accountManager;
	public static boolean isConnected = false;
	/**
	 * Static, so at most one countdown exists across receiver instances; null means none is
	 * pending.
	 */
	public static CountDownTimer countDownTimer;
	int  mailProcessingDelay;
	EmailSender emailSender;
	public static int countdown;
	public boolean isCountDownTimerRunning = false;
	Resources res;
	Context mContext; 
	int currentapiVersion;
	// Token requests in this round: past MAX_TOKEN_REQUESTS the round gives up.
	int tokenRequests;
	static final int MAX_TOKEN_REQUESTS = 3;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		res = mContext.getResources();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkWiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Delay in seconds, read again on every broadcast.
		mailProcessingDelay = Globals.loadIntPreferences("email_processing_delay","preferences", mContext ,10);

        // A device without Wi-Fi or without mobile data has no NetworkInfo for that type.
        if((networkWiFiInfo != null && networkWiFiInfo.isConnected()) ||
                (networkMobileInfo != null && networkMobileInfo.isConnected())) {
			isConnected = true;
			startTimer();
        } else {
			isConnected = false;
			Log.e(TAG,"onReceive:connectionNotAvailable");
        	release();
        }
		// Reset to the delay after every broadcast, connected or not.
		countdown = mailProcessingDelay;
	}
	
	public void startTimer() {
		try {
			// A pending countdown is not restarted, so repeated broadcasts do not push the
			// deadline back. For example, with a 10 s delay and a second broadcast at 4 s, sending
			// still starts at 10 s. The reference is not cleared in onFinish either, so no new
			// countdown starts until releaseTimer runs.
			if(ConnectivityChangeReceiver.countDownTimer != null) 
				return;
			// Total length is delay * 1000 ms, ticking each second; a 10 s delay gives 10000 ms.
			// Ticks only set isCountDownTimerRunning.
			ConnectivityChangeReceiver.countDownTimer = new CountDownTimer(mailProcessingDelay*1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if(!isCountDownTimerRunning)isCountDownTimerRunning = true;
				}	
				
				@Override
				public void onFinish() {
					isCountDownTimerRunning = false;
					// The flag is read when the countdown ends; false skips this round entirely.
					isMailProcessingSystemAvailable = Globals.loadBooleanPreferences("email_processing_system_available","preferences", mContext ,true);
					if (isMailProcessingSystemAvailable) {
						if( Globals.isValidValue(AuthPreferences.getUser(mContext) ) ) {
							accountManager = AccountManager.get(mContext);
							// Each round starts its request count from zero.
							tokenRequests = 0;
						    requestNewToken(); 
							}
						else {
							// With no stored account, error notification 2 is shown and the
							// service stops.
							EmailProcessingHelper.showNotificationError(mContext, res.getString(R.string.app_name), 
									                                    res.getString(R.string.gmail_account_not_set),2);
							EmailProcessingHelper.stopConnectionService(mContext);
						}
					} 
				}
			};
			countDownTimer.start(); 		
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG,"Exception onReceive:isConnected");
		}
	}

	/**
	 * Static so ConnectionService.release can cancel the shared countdown without a receiver
	 * instance.
	 */
	public static void releaseTimer() {
		try {
			if(countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;	
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		try {
			releaseTimer();
			// The sender is cancelled only while the availability flag is false, and the flag is
			// then reset to true.
			if (!Globals.loadBooleanPreferences("email_processing_system_available","preferences", mContext ,true)) {
				if (emailSender != null) {
					emailSender.cancel(true);
					emailSender = null;
				}
				Globals.savePreferences("email_processing_system_available",true,"preferences",mContext);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG,"Exception onReceive:connectionNotAvailable");
		}		
	}	
	
	private void requestNewToken() {
		// A token that can't be had (account gone, consent needed, auth error) is not requested
		// for ever: error notification 2 is shown, the service stops and the emails stay pending.
		if (++tokenRequests > MAX_TOKEN_REQUESTS) {
			EmailProcessingHelper.showNotificationError(mContext, res.getString(R.string.app_name),
					                                    res.getString(R.string.gmail_token_not_granted),2);
			EmailProcessingHelper.stopConnectionService(mContext);
			return;
		}
		// Invalidates first so that getAuthToken does not hand back the same cached token.
		invalidateToken();
		requestToken();
		Log.v(TAG,"requestNewToken");
	}
	
	@SuppressLint("NewApi")
	private void requestToken() {
		Account userAccount = null;
		try {
			String user = AuthPreferences.getUser(mContext);
			// Looks for the Google account whose name equals the stored user. With no match
			// userAccount stays null, getAuthToken throws IllegalArgumentException, and the catch
			// counts that as another attempt.
			Account[] accounts = accountManager.getAccountsByType("com.google");
			for (Account account : accounts) {
				if (account.name.equals(user)) {
					userAccount = account;
					break;
				}
			}

		    currentapiVersion = android.os.Build.VERSION.SDK_INT;
		    // Below API 14 the older overload without an options Bundle is used. Both calls pass
		    // false, so a failure raises no system notification, and a null handler runs the
		    // callback on the main thread.
		    if (currentapiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    	accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", false, new OnTokenAcquired(), null);
		    }
		    else {
		    	accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", null, false, new OnTokenAcquired(), null);
		    }		
		} catch (Exception e) {
			// Any failure while asking for a token counts as one more attempt.
			requestNewToken();
		}
	}

	private void invalidateToken() {
		try {
			// Uses a local AccountManager, so this works even before the field has been set.
			AccountManager accountManager = AccountManager.get(mContext);
		    accountManager.invalidateAuthToken("com.google", AuthPreferences.getToken(mContext));
		    Log.v(TAG,"Invalidating token...");
		    // Clears the stored token so a stale one is not reused.
		    AuthPreferences.setToken(null,mContext);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG,"Exception Invalidating token...");
		}
	}

	/**
	 * Stores the received token and runs EmailSender on the thread pool executor. A null token or
	 * any exception repeats the whole invalidate-and-request sequence, up to MAX_TOKEN_REQUESTS
	 * requests in all.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)		
		public void run(AccountManagerFuture<Bundle> result) {
			Bundle bundle;
			try {
				// getResult throws on a cancelled request, an authenticator error or an I/O error;
				// all of these lead to another attempt below.
				bundle = result.getResult();
				String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				// When user consent is needed the bundle holds an intent instead of a token, so
				// the token is null and another attempt follows.
				if( token  != null ) {
					AuthPreferences.setToken(token,mContext);
					// Kept in a field so release can cancel this sender if the connection drops.
					emailSender = new EmailSender(mContext);
					TaskHelper.execute(emailSender,"THREAD_POOL_EXECUTOR");
					}
				else {
					requestNewToken();
				}	
			} catch (Exception e) {
				requestNewToken();
			}
		}
	}
}
