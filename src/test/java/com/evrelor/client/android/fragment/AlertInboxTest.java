/*
 * Seeds alerts for the signed-in user on the stub server, opens the main screen on the alert list
 * page, and taps rows or the clear action. The first test checks each link form: a task chat link
 * opens the task at a chat, and a task link opens the task only. A profile link opens that user's
 * profile, and a chat link without its chat id opens nothing. Every tapped alert ends up read on
 * the server. The second test checks that clearing removes only the user's own alerts, empties the
 * stacked notification messages and cancels the notification shown. inbox and tap lay the list out
 * by hand so there are row views to click.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert inbox: a tap marks the alert read and opens its link; clear all empties it everywhere. */
@RunWith(RobolectricTestRunner.class)
public class AlertInboxTest {

    @Rule
    public AppRun run = new AppRun();
    /**
     * The application context, used for the preferences and the notification manager.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Rule
    public AppState state = new AppState();

    /**
     * Waits until the adapter holds exactly the expected number of rows, then lays the list out
     * over 1080 by 5000 px so the few rows of these tests all get child views.
     */
    private static MainActivity inbox(int rows) throws Exception {
        MainActivity main = MainScreenTest.main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.ALERT_LIST));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return main;
    }

    /** Taps the row at this position and returns the screen it started, if any. */
    private static Intent tap(MainActivity main, int position) {
        // Lays the list out again so getChildAt finds a current view at this position.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
        // Null when the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aTapMarksTheAlertReadAndOpensItsLink() throws Exception {
        State state = run.server.getState();
        State.User me = MainScreenTest.signIn(run, "al@example.com", false);
        // The last argument is the alert's link; this chat link has a task id but no chat id.
        State.Alert broken = state.alert(me.id, "Broken", "a chat link without its chat", "app_icon", "task_chat:12");
        state.alert(me.id, "Feedback", "from Zoe", "user:" + me.id, "profile:77");
        state.alert(me.id, "New task", "near you", "app_icon", "task:31");
        State.Alert chat = state.alert(me.id, "Zoe", "Hello", "user:77", "task_chat:31:40");
        // Alerts are listed newest first, so the rows run chat, new task, feedback, broken.
        MainActivity main = inbox(4);

        // newest first: the chat opens its task at the conversation
        Intent chatScreen = tap(main, 0);
        assertEquals(TaskDetailsActivity.class.getName(), chatScreen.getComponent().getClassName());
        // From "task_chat:31:40": task 31 and chat 40.
        assertEquals(31L, chatScreen.getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
        assertEquals(40L, chatScreen.getLongExtra(TaskDetailsActivity.INTENT_TASK_CHAT_TO_OPEN, -1));
        // The read mark is awaited on the server's own record.
        AppRun.until(() -> chat.markAsRead);

        Intent task = tap(main, 1);
        assertEquals(31L, task.getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
        // A task link carries no chat, so the extra is absent and the default -1 comes back.
        assertEquals(-1L, task.getLongExtra(TaskDetailsActivity.INTENT_TASK_CHAT_TO_OPEN, -1));

        Intent profile = tap(main, 2);
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // "profile:77" opens the profile of user 77.
        assertEquals(77L, profile.getLongExtra(UserDetailsActivity.INTENT_USER_ID, -1));

        // a link of the wrong form opens nothing, but the alert is read
        assertNull(tap(main, 3));
        AppRun.until(() -> broken.markAsRead);
    }

    @Test
    public void clearAllEmptiesTheInboxAndTheNotification() throws Exception {
        State state = run.server.getState();
        State.User me = MainScreenTest.signIn(run, "bo@example.com", false);
        State.User other = state.addUser("evrelor.other", null, "Other", "User", "other", "FR");
        // Two alerts for this user and one for another user, which the clear must leave alone.
        state.alert(me.id, "One", "first", "app_icon", "none");
        state.alert(me.id, "Two", "second", "app_icon", "task:5");
        state.alert(other.id, "Not mine", "kept", "app_icon", "none");
        // Two stacked messages and a posted notification with id 1, which clearing must both
        // remove.
        Preferences.addAlertStackedMessage(mApp, "One : first");
        Preferences.addAlertStackedMessage(mApp, "Two : second");
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        MainActivity main = inbox(2);

        // Clearing empties the list on screen as well as the stored messages and the notification.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_clear_alerts));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppRun.until(() -> list.getAdapter().getCount() == 0);
        assertTrue(Preferences.getAlertStackedMessages(mApp).isEmpty());
        assertNull(shadowOf(notifications).getNotification(1));
        // Only the other user's alert is left on the server.
        assertEquals(1, state.alerts.size());
    }
}
