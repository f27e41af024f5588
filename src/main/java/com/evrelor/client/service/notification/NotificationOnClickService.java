/*
 * Handles a tap on a posted notification: NotificationService.showPendingNotifications attaches
 * the Notification as the "NOTIF" extra, onStartCommand reads it, routes it and stops the service.
 * routeNotification reuses the running HomeActivity when appRunning is set, or otherwise hands the
 * notification to MainActivity. showNotificationScreen picks a screen from the notification code
 * and its params, using the registered HomeActivity as context. Both static fields must be set
 * through their setters by the app before a tap, or routing falls back or does nothing.
 */
package com.evrelor.client.service.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evrelor.client.activity.core.MainActivity;
import com.evrelor.client.activity.fromNotif.NotifTaskCanceledActivity;
import com.evrelor.client.activity.fromNotif.NotifTaskExpiredActivity;
import com.evrelor.client.activity.fromNotif.NotifTaskPropCanceledActivity;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.activity.task.TaskListPropActivity;
import com.evrelor.client.config.AppConfig;
import com.evrelor.client.util.LongConverter;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.data.TaskDataSource;

public class NotificationOnClickService extends Service {

	/**
	 * Set through setHomeActivity; while it is null, showNotificationScreen opens nothing.
	 */
	private static HomeActivity currentHomeActivity = null; 
	/**
	 * False until setAppRunning(true) is called, which sends every tap down the MainActivity path.
	 */
	private static Boolean appRunning = false;
	
	public static void setHomeActivity(HomeActivity homeActivity) {
		currentHomeActivity = homeActivity;
	}
	
	public static void setAppRunning(boolean appRunning) {
		NotificationOnClickService.appRunning = appRunning;
	}
	
	/**
	 * Public so it can also be called from outside this service. Most codes read the target id
	 * from params index 1, since index 0 is the argument formatted into the notification text. For
	 * example, NOT_04 with params of size 2 opens the details of the task whose id LongConverter
	 * reads from index 1. A code that matches no branch only shows and hides the loading
	 * indicator.
	 */
	public static void showNotificationScreen(Notification notification) {
		if (notification != null && notification.getCode() != null && currentHomeActivity != null) {
			if (AppConfig.isDebugEnabled()) {
				Log.d("NotificationOnClickService", " Load specific notification Screen - code: "+notification.getCode());
			}
			currentHomeActivity.showLoading();
			
			if (notification.getCode().equals("NOT_01")) {
				// With a single param there is no id, so nothing opens for this code.
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
					EvrelorTaskDTO taskDetails = TaskDataSource.getInstance(currentHomeActivity).getTask(idTache);
					NotifTaskCanceledActivity.start(currentHomeActivity, taskDetails);
				}
			}
			else if (notification.getCode().equals("NOT_02")) {
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
					
					TaskDetailsActivity.start4(currentHomeActivity, idTache);
				} 
			}
			else if (notification.getCode().equals("NOT_03")) {
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
					
					EvrelorTaskDTO taskTmp = TaskDataSource.getInstance(currentHomeActivity).getTask(idTache);
					// An available task opens its list of proposals; any other status opens the
					// task details.
					if (taskTmp.isStatutAvailable()) {
						TaskListPropActivity.start(currentHomeActivity, taskTmp);
					} else {
						TaskDetailsActivity.start4(currentHomeActivity, idTache);
					}
					
				} 
			}
			else if (notification.getCode().equals("NOT_04")) {
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
					TaskDetailsActivity.start4(currentHomeActivity, idTache);
				} 
			}
			else if (notification.getCode().equals("NOT_05")) {
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
					TaskDetailsActivity.start4(currentHomeActivity, idTache);
				} 
			}
			else if (notification.getCode().equals("NOT_06")) {
				ProfileActivity.startEditableProfile(currentHomeActivity);
			}
			else if (notification.getCode().equals("NOT_07")) {
				if(notification.getParams().size() > 1) { // An id is associated to the notification
					// For NOT_07 the id is a proposal id, not a task id; the task is then found
					// through prop.getTaskId().
					Long idTacheProp = LongConverter.toLong(notification.getParams().get(1));
					EvrelorTaskProp prop = TaskDataSource.getInstance(currentHomeActivity).getTaskProp(idTacheProp);
					// When the proposal is not found in the local data source, no screen opens.
					if (prop != null) {
						EvrelorTaskDTO tache = TaskDataSource.getInstance(currentHomeActivity).getTask(prop.getTaskId());
						NotifTaskPropCanceledActivity.start(currentHomeActivity, tache, prop);
					}
				}
			}
			else if (notification.getCode().equals("NOT_08")) {
				Long idTache = LongConverter.toLong(notification.getParams().get(1)); 
				EvrelorTaskDTO taskDetails = TaskDataSource.getInstance(currentHomeActivity).getTask(idTache);
				NotifTaskExpiredActivity.start(currentHomeActivity, taskDetails);
			} 
			else if (notification.getCode().equals("NOT_09")) {
				// NOT_09 takes the task id from index 0 rather than 1.
				Long idTache = LongConverter.toLong(notification.getParams().get(0)); 
				TaskDetailsActivity.start4(currentHomeActivity, idTache);
			}
			// Runs after every branch, including unmatched codes, so the indicator shown at the
			// start is always cleared.
			currentHomeActivity.hideLoading();
		}
	}
	
	/**
	 * A null notification is ignored; no activity is started.
	 */
	private static void routeNotification(Service service, Notification notif) {
		if (notif != null) {
			if (AppConfig.isDebugEnabled()) {
				Log.d("NotificationOnClickService", "onClickAction - notification code: "+notif.getCode());
			}
			if (appRunning) {
				if (AppConfig.isDebugEnabled()) {
					Log.d("NotificationOnClickService", "ReorderToFront Target Activity : APP_IS_RUNNING: "+appRunning);
				}
				HomeActivity.bringToFront(service);
				showNotificationScreen(notif);
			} else {
				if (AppConfig.isDebugEnabled()) {
					Log.d("NotificationOnClickService", "Start MainActivity : APP_IS_RUNNING: "+appRunning);
				}
				// The notification is passed on so MainActivity can open the matching screen once
				// the app has started.
				MainActivity.startFromService(service, notif);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The key must match the extra name used in NotificationService.showPendingNotifications.
		Notification item = (Notification)intent.getSerializableExtra("NOTIF");
		NotificationOnClickService.routeNotification(this, item);
		// Routing is complete at this point, so the service stops itself at once; the return value
		// is the superclass default.
		this.stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}
	
}
