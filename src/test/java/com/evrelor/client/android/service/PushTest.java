/*
 * Feeds GCM broadcasts to the app, runs the intent service the receiver starts, and inspects the
 * single notification it posts under NOTIFICATION_ID. Repeated user pushes build up a stacked list
 * kept in preferences. Tapping the notification replays its saved activity stack, and that tap or
 * a swipe empties the stacked list. A push for the app itself changes no notification.
 */
package com.evrelor.client.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.fragment.AlertMessageListFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

/** A push message from GCM becomes a notification, whose tap opens what it links to. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * AppRun holds the server that alerts are read from and marked read on.
     */
    @Rule
    public AppRun run = new AppRun();
    /**
     * AppState signs users in and clears the stacked messages between tests.
     */
    @Rule
    public AppState fresh = new AppState();

    private final Context app = AppState.context();
    /**
     * Robolectric's shadow of this manager records each posted notification by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** GCM hands the message to the app's receiver, which starts the service; returns the notification then shown. */
    private Notification push(String type, String title, String message, String link, String icon, Long alertId) {
        // (Robolectric registers the manifest's receivers by their actions alone.)
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert_type", type).putExtra("alert_title", title).putExtra("alert_message", message)
                .putExtra("alert_link_data", link).putExtra("alert_icon_data", icon)
                .putExtra("alert_id", alertId == null ? null : alertId.toString());
        // The extras mirror the GCM payload fields, and the alert id is sent as a string when
        // present.
        app.sendBroadcast(gcm);
        // Delivers the broadcast to the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Skips other services started earlier, stopping at the first intent aimed at
        // GcmIntentService.
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // Snapshot of the current notification, used to detect when the service replaces it.
        Notification before = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        // Android's FLAG_UPDATE_CURRENT replaces every intent of the stack; Robolectric's only one:
        // forget the earlier stacks, as Android overwrites them.
        ShadowPendingIntent.reset();
        // The receiver's own intent is handed to the service, so the service reads the same
        // extras.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        // Only PushToUser posts a new notification, and waiting after PushToApp would never end.
        if (type.equals("PushToUser")) {
            AppRun.until(() -> shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID) != before);
        }
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /**
     * The saved intents are the activity stack that the content PendingIntent would launch.
     */
    private static Intent[] tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    @Test
    public void singleAlertShowsItsTextAndAvatarAndItsTapOpensTheTaskAndMarksItRead() throws Exception {
        State state = run.server.getState();
        // Token expiry set one hour ahead.
        State.User ann = AppState.signIn(state, "ann@x.com", "pw", System.currentTimeMillis() + 3600000);
        State.User bob = state.addUser("evrelor.bob@x.com", null, "Bob", "Ray", "bob@x.com", "FR");
        // A 30 by 20 PNG serves as the sender's avatar.
        state.avatars.put(bob.id, png(30, 20));
        State.Task task = state.addTask(bob, "Fix the sink", "It leaks", 1, 48.85, 2.35, 30f);
        // The alert's icon points at the sender's user and its link at the task.
        State.Alert alert = state.alert(ann.id, "Bob R.", "I can come today", "user:" + bob.id, "task:" + task.id);

        Notification shown = push("PushToUser", alert.title, alert.message, alert.linkData, alert.iconData, alert.id);
        assertEquals("Bob R.", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("I can come today", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The subtext carries the signed-in user's first name and last initial.
        assertEquals("Ann L.", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The large icon is an Icon, so its bitmap is read reflectively.
        Bitmap avatar = ReflectionHelpers.callInstanceMethod(shown.getLargeIcon(), "getBitmap");
        // the doubled 30x20 avatar (the platform may scale it down)
        assertEquals(avatar.getWidth() * 2, avatar.getHeight() * 3);

        Intent[] stack = tap(shown);
        // The stack's first intent is the main screen.
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        // The stack's last intent is a trampoline activity that forwards to the details screen and
        // finishes.
        Activity trampoline = AppRun.start(stack[stack.length - 1]);
        Activity details = AppRun.next(trampoline);
        assertEquals(TaskDetailsActivity.class, details.getClass());
        assertEquals((long) task.id, details.getIntent().getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
        assertTrue(trampoline.isFinishing());
        // Opening the notification marks the alert read on the server and clears the local stack.
        AppRun.until(() -> alert.markAsRead);
        assertTrue(Preferences.getAlertStackedMessages(app).isEmpty());
    }

    @Test
    public void severalAlertsStackInAnInboxOfSevenLinesWhoseTapOpensTheAlertList() throws Exception {
        State state = run.server.getState();
        State.User ann = AppState.signIn(state, "ann@x.com", "pw", System.currentTimeMillis() + 3600000);
        // A message for the app itself shows nothing.
        push("PushToApp", "sync", "sync", "none", "app_icon", null);
        Notification shown = null;
        // Nine distinct alerts make nine stacked entries.
        for (int i = 1; i <= 9; i++) {
            State.Alert alert = state.alert(ann.id, "Alert " + i, "Text " + i, "app_icon", "none");
            shown = push("PushToUser", alert.title, alert.message, alert.linkData, alert.iconData, alert.id);
        }
        // The same message again counts once.
        shown = push("PushToUser", "Alert 9", "Text 9", "none", "app_icon", 99L);
        assertEquals("9 new alerts", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(9, shown.number);
        // The inbox style shows at most 7 lines, even though 9 are stacked.
        assertEquals(7, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // Stored entries use the form title, space, colon, space, text, and they include alerts
        // beyond the 7 shown.
        assertTrue(Preferences.getAlertStackedMessages(app).contains("Alert 3 : Text 3"));

        Intent[] stack = tap(shown);
        // With several alerts, the first intent opens the main screen on the alert list.
        FragmentActivity main = (FragmentActivity) AppRun.start(stack[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof AlertMessageListFragment);
        AppRun.until(() -> AppRun.texts(main).contains("Alert 9"));
        // The second intent is the trampoline that clears the stack and finishes.
        Activity trampoline = AppRun.start(stack[1]);
        assertTrue(trampoline.isFinishing());
        assertTrue(Preferences.getAlertStackedMessages(app).isEmpty());
    }

    @Test
    public void swipingTheNotificationAwayStartsANewStack() throws Exception {
        push("PushToUser", "One", "1", "none", "app_icon", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The count grows to 2, so the stack survived the first push.
        Notification two = push("PushToUser", "Two", "2", "none", "app_icon", null);
        assertEquals(2, two.number);

        // Sending the delete intent stands for the user swiping the notification away.
        two.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification three = push("PushToUser", "Three", "3", "none", "app_icon", null);
        // After the swipe the next push shows its own title again, as a single alert.
        assertEquals("Three", three.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, Preferences.getAlertStackedMessages(app).size());
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
