/*
 * Asks the notification-pull resource for one user's notifications and converts each returned map
 * into a Notification. An empty server list gives an empty list, while any RuntimeException from
 * the call or the conversion is logged and turns into null.
 */
package com.evrelor.client.service.data;

import android.content.Context;
import android.util.Log;

import com.evrelor.client.reslet.controller.notification.INotificationPull;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pulls the user's undelivered notifications from the server.
 */
public class NotificationFetcher {

	/**
	 * @return the notifications, null when the server could not be asked
	 */
	@SuppressWarnings("unchecked")
	public static List<Notification> fetchNotifications(Context context, Long userId) {
		try {
			List<Notification> notifications = new ArrayList<Notification>();
			// The user id goes both into the URL query and into the get call.
			for (Object item : new ClientResource(UrlBuilder.build(INotificationPull.class, userId))
					.wrap(INotificationPull.class).get(userId).getList()) {
				notifications.add(new Notification((LinkedHashMap<String, Object>) item));
			}
			return notifications;
		} catch (RuntimeException e) {
			Log.w("NotificationFetcher", "Notification pull failed", e);
			return null;
		}
	}
}
