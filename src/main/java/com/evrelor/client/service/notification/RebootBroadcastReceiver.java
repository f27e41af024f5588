package com.evrelor.client.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrelor.client.service.storage.UserIdStorage;

/**
 * If notification was set for a specific user, it needs to be resumed on reboot with the user-id. 
 */
public class RebootBroadcastReceiver extends BroadcastReceiver {
	
	public static final String USER_ID_REBOOT_NOT = "USER_ID_REBOOT_NOT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Long userId = UserIdStorage.loadUserId(context.getApplicationContext(), USER_ID_REBOOT_NOT);
		//Restart the notification.
		if (userId != null && userId != -1) {
			// Re-registers the alarm and saves the id again, as at login.
			NotificationService.startChecking(context.getApplicationContext(), userId);
		}
	}

}
