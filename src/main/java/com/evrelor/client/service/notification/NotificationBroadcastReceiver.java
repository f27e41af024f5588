/*
 * Receives the repeating alarm broadcast scheduled by NotificationService.startChecking and starts
 * NotificationService with the user id from the "USERID" extra. While isNotificationAllowedNow is
 * true, only every second broadcast starts the service; otherwise each broadcast does.
 */
package com.evrelor.client.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * A static toggle shared by every receiver instance in the process, so the alternation carries
	 * across broadcasts.
	 */
	private static boolean skipNext = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Long userId = intent.getExtras().getLong("USERID");
		
		if (NotificationService.isNotificationAllowedNow(context)) {
			if (!skipNext) {
				skipNext = true;
			} else {
				skipNext = false;
				//Start a fresh new service instance
				Intent serviceIntent = new Intent(context, NotificationService.class);
				serviceIntent.putExtra(NotificationService.USERID_PARAM, userId);
				context.startService(serviceIntent);
			}
		} else {
			//Don't skip next here
			//Start a fresh new service instance
			Intent serviceIntent = new Intent(context, NotificationService.class);
			serviceIntent.putExtra(NotificationService.USERID_PARAM, userId);
			context.startService(serviceIntent);
		}
		
	}

	
}
