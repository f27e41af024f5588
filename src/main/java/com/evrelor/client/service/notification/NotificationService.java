package com.evrelor.client.service.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evrelor.client.R;
import com.evrelor.client.config.AppConfig;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.storage.UserIdStorage;
import com.evrelor.client.service.data.NotificationFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Polls the server on a repeating alarm and posts one status bar notification per pending
 * notification.
 */
public class NotificationService extends Service {

	public static final String USERID_PARAM = "userId";
	
	/**
	 * Keeps repeated startChecking calls from re-registering the alarm. The flag lives only as
	 * long as the process.
	 */
	private static boolean alarmStarted = false;
	/**
	 * Defaults to one minute. A positive resource value replaces it.
	 */
	private static long checkIntervalMillis = 1 * 60 * 1000;
	/**
	 * Delay 0, then three 200 ms pulses separated by 100 ms pauses.
	 */
	private static final long [] vibratePattern = new long []{0, 200, 100, 200,100, 200};
	
	public NotificationService() {
		super();
	}
	
	/**
	 * Cancel the broadcast to stop the service.
	 */
	public static void cancelNotifications(Context context) {
		alarmStarted = false;
		
		PendingIntent pendingIntent = null;
		
		//We create an intent
		Intent intent = new Intent(context.getApplicationContext(), NotificationBroadcastReceiver.class);
	
		//we define the broadcast receiver event that was started by the alarm
		pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 
				83, 
				intent, 
				0);
		
		//get the managed alarm service and cancel our repeating broadcast
		AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		// Request code 83 and the same receiver class must match startChecking so the same
		// PendingIntent is found. Extras are ignored when matching.
		alarmManager.cancel(pendingIntent);
		
		// Clears the stored id so RebootBroadcastReceiver no longer restarts polling.
		UserIdStorage.removeUserId(context.getApplicationContext(), RebootBroadcastReceiver.USER_ID_REBOOT_NOT);
		
	}
	/**
	 * Sets up the Alarm service to poll the service to check if there are new notifications.
	 */
	public static void startChecking(Context context, Long userId) {
		
		//Allow resources to override the waiting time between two checks.
		int interval = context.getResources().getInteger(R.integer.evrelor_config_notif_ask_time_second);
		// For example, 30 gives 30000 ms. Zero or less keeps the previous value, which is static.
		if (interval > 0) {
			checkIntervalMillis = Integer.valueOf(interval * 1000);
		}
		
		if (AppConfig.isDebugEnabled()) {
			Log.d("NotificationService", "start() - context : "+context+" - userId : "+userId);
		}
		// A new interval only takes effect when the alarm is registered here for the first time.
		if (!alarmStarted) {
			alarmStarted = true;
			//Create the alert, the alert can be canceled if we need it
			PendingIntent pendingIntent = null;
			
			//We create an intent
			Intent intent = new Intent(context.getApplicationContext(), NotificationBroadcastReceiver.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("USERID", userId);
		
			//we define the broadcast receiver event that will start the service
			pendingIntent = PendingIntent.getBroadcast(
					context.getApplicationContext(), 
					83, 
					intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			//get a managed alarm service and ask it to start periodically our broadcast (send intent) every X seconds (repeating)
			AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
			
			// The first broadcast fires immediately because the start time is now.
			alarmManager.setRepeating(
					AlarmManager.RTC_WAKEUP,  //wake up to get current date
					System.currentTimeMillis(),
					checkIntervalMillis,			// interval 
					pendingIntent);			 // this broadcast will be send from this repeating alarm 
		} else {
			if (AppConfig.isDebugEnabled()) {
				Log.d("NotificationService", "Notification already started.");
			}
		}
		
		//Must be reassigned every time we enable notifications
		UserIdStorage.saveUserId(context.getApplicationContext(), userId, RebootBroadcastReceiver.USER_ID_REBOOT_NOT);
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// -1 when the intent carries no user id.
		final Long userId = intent.getLongExtra(USERID_PARAM, -1);
		// The check goes over the network, which the main thread may not do.
		new Thread() {
			@Override
			public void run() {
				checkNotifications(getApplicationContext(), userId);
				//We don't need to keep this service running for now.
				stopSelf();
			}
		}.start();
	}
	
	/**
	 * Poll the remote server to check for new notification.
	 */
	protected static void checkNotifications(Context applicationContext, Long userId) {
		// The server answers with one line. Only "true", in any case, triggers fetching. Anything
		// else waits for the next tick.
		String urlString = UrlBuilder.buildNotificationCheckUrl(userId);
		//No exceptions are throwed, but failed actions are logged
		try {
			// Create a URL for the desired page
			URL url = new URL(urlString);
			
			URLConnection urlc = url.openConnection();
			//7 seconds to establish connection
			urlc.setConnectTimeout(7000);
			//7 seconds to read the response
			urlc.setReadTimeout(7000);
		
			BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			try {
			// One line is enough.
			String line = in.readLine();
			if (line != null) {
				if (AppConfig.isDebugEnabled()) {
					Log.d("NotificationService", "Server response : "+line);
				}
				boolean hasNotification = Boolean.parseBoolean(line);
				//if we have something, we check, else wait the next iteration.
				if (hasNotification) {
					showPendingNotifications(applicationContext, userId);
				}
			}
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException ste) {
			if (AppConfig.isWarnEnabled()) {
				Log.w("NotificationService", "SocketTimeoutException during notification check call service : ", ste);
			}
		} catch (MalformedURLException mue) {
			if (AppConfig.isWarnEnabled()) {
				Log.w("NotificationService", "Error during notification check call service : ", mue);
			}
		} catch (IOException ioe) {
			if (AppConfig.isWarnEnabled()) {
				Log.w("NotificationService", "Error during notification check call service : ", ioe);
			}
		}
		
	}
	/**
	 * Check if we are in the window in the day when the notifications are visible to the user.
	 */
	protected static boolean isNotificationAllowedNow(Context context) {
		// A null context always allows.
		boolean res = true;
		if (context != null) {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
	        int hour = calendar.get(Calendar.HOUR_OF_DAY);
	        int lastHourToPermitNotifications = context.getResources().getInteger(R.integer.evrelor_config_notif_night_first_hour);
	        int firstHourToPermitNotifications = context.getResources().getInteger(R.integer.evrelor_config_notif_night_last_hour);
	        
	        // Returns false for hours from night_last_hour up to, but not including,
	        // night_first_hour. With 8 and 22, hours 8 to 21 give false. If night_first_hour is
	        // not above night_last_hour, it always returns true.
	        if (hour < lastHourToPermitNotifications && hour >= firstHourToPermitNotifications) {
	        	res = false; 
	        }
		}
		return res;
	}
	
	private static void postNotification(Context context, String tag, String notificationText, long when, PendingIntent pendingIntent) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_notif_bar;
		CharSequence text = notificationText;
		Notification notification = new Notification(icon,text, when);
		CharSequence contentTitle = context.getResources().getString(R.string.notification_title_label);
		CharSequence contentText = text;
		notification.setLatestEventInfo(context, contentTitle,  contentText, pendingIntent);
		
		notification.ledARGB = context.getResources().getColor(R.color.evrelor_theme_start_color); 
		notification.flags  = Notification.FLAG_AUTO_CANCEL |
				Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = 400;
		notification.ledOffMS = 150;
		
		//We add the vibrate only if required.
		if (!isNotificationAllowedNow(context)) {
			notification.vibrate = vibratePattern;
		}
		// Every notification uses id 99, so only the tag tells them apart. A later notification
		// with the same code and param 1 replaces the earlier one.
		mNM.notify(tag, 99, notification);

	}
	
	private static void showPendingNotifications(Context context, Long userId) {
		
		//Create one notification at a time for each pending notifications
		List<com.evrelor.client.reslet.object.Notification> notifications = NotificationFetcher.fetchNotifications(context, userId);
		if (notifications != null) {
			Intent intent = null;
			PendingIntent pendingIntent = null;
			String notificationText = null;
			String tag;
			int index = 0;
			for (com.evrelor.client.reslet.object.Notification notif : notifications) {
				// The resource name comes from the code, so "NOT_01" gives
				// notification_not_01_label, formatted with param 0. Each code needs a matching
				// string resource, or getString throws.
				notificationText = context.getString(
						context.getResources().getIdentifier("notification_"+notif.getCode().toLowerCase()+"_label", "string", context.getPackageName()),
						notif.getParams().get(0));
				
				//get the tag
				tag = new StringBuilder(notif.getCode()).append(notif.getParams().size() > 1 ? notif.getParams().get(1) : "").toString();
								
				//We create the target intent that will be launched on click no the notification.
				intent = new Intent(context, NotificationOnClickService.class);
				// Read back under the same key by NotificationOnClickService.
				intent.putExtra("NOTIF",notif);
				// A time-based request code, offset by the loop position, keeps each PendingIntent
				// distinct, so earlier notifications keep their own extras. One-shot means each can fire once.
				pendingIntent = PendingIntent.getService(context, (int)System.currentTimeMillis() + index++, intent, PendingIntent.FLAG_ONE_SHOT);
				
				// The notification timestamp is the server creation date, not the time it was
				// posted.
				postNotification(context, tag, notificationText, notif.getCreationDate().getTime(), pendingIntent);
			}
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
