/*
 * Tests that notifications are polled, posted and opened, under Robolectric. The setup before each
 * test signs up Ann and Bob on the AppRun server, has Ann create a task, and has Bob propose 15 on
 * it. The first test follows one poll from end to end: the scheduled alarm, the broadcast
 * receiver, NotificationService posting a notification, and a tap on it. The second test checks
 * that a boot broadcast arms the alarm only once a user id is stored under the reboot key. The
 * third test maps each notification code and its params to the screen a tap opens.
 */
package com.evrelor.client.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrelor.client.AppRun;
import com.evrelor.client.activity.fromNotif.NotifTaskCanceledActivity;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.activity.task.TaskListPropActivity;
import com.evrelor.client.activity.task.V1Users;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCancel;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.service.storage.UserIdStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationPollingTest {

	/**
	 * The sign-ups in the setup go to this rule's server.
	 */
	@Rule public AppRun run = new AppRun();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These ids are filled by the setup before each test and used in the assertions.
	 */
	Long ann, bob, task;

	@Before
	public void bobProposesOnATaskOfAnn() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		bob = V1Users.signUp(run.server, "bob@example.org", "Bob", "Jones");
		task = V1Users.task(ann, "Bring a parcel");
		EvrelorTaskProp prop = new EvrelorTaskProp();
		prop.setTaskId(task);
		prop.setUserHandlerId(bob);
		prop.setPrice(15f);
		V1Users.api(IEvrelorTaskPropCreate.class).create(prop);
		// The first test waits for exactly one posted notification, so it needs the manager to
		// start from this cancelled state.
		NotificationService.cancelNotifications(app);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void eachAlarmTickChecksPullsAndPostsTheNotifications() throws Exception {
		NotificationService.startChecking(app, ann);
		// This is the alarm that startChecking scheduled. It must be a wake-up alarm, and Ann's id
		// must be stored under the reboot key that the second test reads back after a boot.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(ann, UserIdStorage.loadUserId(app, RebootBroadcastReceiver.USER_ID_REBOOT_NOT));

		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		// Drains the services started so far, so the next getNextStartedService returns one queued
		// by the receiver.
		while (shadowOf(app).getNextStartedService() != null) { }
		NotificationBroadcastReceiver receiver = new NotificationBroadcastReceiver();
		// The tick is delivered twice; only the first service start it queues is examined below.
		receiver.onReceive(app, tick);
		receiver.onReceive(app, tick);
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());
		assertEquals(ann.longValue(), check.getLongExtra(NotificationService.USERID_PARAM, 0));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs the service on the intent the receiver built (flags 0, start id 1). The poll is
		// then waited on until exactly one notification is shown.
		Robolectric.buildService(NotificationService.class, check).create().startCommand(0, 1);
		AppRun.until(() -> shadowOf(manager).size() == 1);
		// The tag is the code "NOT_02" followed by the task id, with 99 as the id. For example, a
		// task id of 3 gives the tag "NOT_023".
		android.app.Notification posted = shadowOf(manager).getNotification("NOT_02" + task, 99);
		assertEquals("New proposal: Bring a parcel", shadowOf(posted).getContentText().toString());

		// The tap intent carries the Notification object as the serializable extra "NOTIF", with
		// its code.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("NOT_02", ((Notification) tap.getSerializableExtra("NOTIF")).getCode());
		// The app is marked as not running, so the tap is expected to start MainActivity rather
		// than the screen for the code.
		NotificationOnClickService.setAppRunning(false);
		Robolectric.buildService(NotificationOnClickService.class, tap).create().startCommand(0, 1);
		assertEquals("com.evrelor.client.activity.core.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

	}

	@Test
	public void aRebootArmsTheAlarmAgainForTheStoredUserOnly() {
		// No user id is stored yet, so a boot schedules no alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, alarms().getNextScheduledAlarm());

		// Once Bob's id is saved under the reboot key, a boot arms an alarm whose intent carries
		// his id under "USERID".
		UserIdStorage.saveUserId(app, bob, RebootBroadcastReceiver.USER_ID_REBOOT_NOT);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent tick = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(bob.longValue(), tick.getLongExtra("USERID", 0));
	}

	/**
	 * Builds a notification from the code and params and asks NotificationOnClickService to open
	 * its screen. Returns the class name of the activity started next from home, or null if none
	 * was started. It relies on home's queue having been drained first.
	 */
	private String routed(Activity home, String code, Object... params) {
		Notification notification = new Notification();
		notification.setCode(code);
		notification.setParams(Arrays.asList(params));
		NotificationOnClickService.showNotificationScreen(notification);
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aTapOpensTheScreenOfItsCode() throws Exception {
		V1Users.signIn(ann, "ann@example.org");
		Activity home = AppRun.start(new Intent(app, HomeActivity.class));
		// Empties home's queue of started activities so that routed sees only the start caused by
		// each tap.
		while (shadowOf(home).getNextStartedActivity() != null) { }
		// NOT_03 on a live task opens the proposal list. After the task is cancelled, the same
		// code opens the task details instead.
		assertEquals(TaskListPropActivity.class.getName(), routed(home, "NOT_03", "Bring a parcel", task.intValue()));
		assertEquals(TaskDetailsActivity.class.getName(), routed(home, "NOT_02", "Bring a parcel", task.intValue()));
		// NOT_09 takes the task id as a string, not as an int.
		assertEquals(TaskDetailsActivity.class.getName(), routed(home, "NOT_09", String.valueOf(task)));
		assertEquals(ProfileActivity.class.getName(), routed(home, "NOT_06", "Ann"));
		// A task id the server does not know (99999) starts no screen. NOT_10 starts none even for
		// a real task.
		assertEquals(null, routed(home, "NOT_07", "Bring a parcel", 99999));
		assertEquals(null, routed(home, "NOT_10", "Bring a parcel", task.intValue()));
		V1Users.api(IEvrelorTaskCancel.class).cancel(task);
		assertEquals(NotifTaskCanceledActivity.class.getName(), routed(home, "NOT_01", "Bring a parcel", task.intValue()));
		assertEquals(TaskDetailsActivity.class.getName(), routed(home, "NOT_03", "Bring a parcel", task.intValue()));
		// After all the taps, home must still accept clicks.
		assertTrue(((com.priretec.fwk.app.activity.BaseActivity) home).isClickAllowed());
	}
}
