/*
 * Checks the MY_TASKS and MY_CONVERSATIONS pages of MainActivity: which tasks each lists, the
 * status line under each row, reloads by pull or broadcast, and the messages of empty lists. Tests
 * sign a user in with MainScreenTest.signIn, seed tasks and chats into the stub server's State,
 * then open the page with open, which waits for the list layout. rows lays the list out so its
 * children exist. status searches those children by title, so it finds only rows the ListView has
 * created. The reload test keeps one activity paused and stopped while a refresh broadcast is
 * sent, then checks the list after it resumes.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My tasks and my conversations: the user's lists with their status lines and empty views. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskListsTest {

    @Rule
    public AppRun run = new AppRun();

    @Rule
    public AppState state = new AppState();

    private static MainActivity open(MainActivity.MainFragmentPage page) throws Exception {
        MainActivity main = MainScreenTest.main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, page));
        // The list layout being visible is the sign that the page has finished opening.
        AppRun.until(() -> main.findViewById(R.id.task_list_layout).getVisibility() == View.VISIBLE);
        return main;
    }

    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return AppRun.texts(main);
    }

    /** The status line of the row that shows this title, "" when hidden. */
    private static String status(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.list_item_task_title)).getText().toString())) {
                // When the indication layout is not visible, the empty string is returned instead
                // of its text; the expired conversation is checked this way.
                return row.findViewById(R.id.list_item_task_indication_layout).getVisibility() != View.VISIBLE ? ""
                        : ((TextView) row.findViewById(R.id.list_item_task_indication)).getText().toString();
            }
        }
        // A title with no matching row fails the test with the title as its message instead of
        // returning a default.
        throw new AssertionError(title);
    }

    @Test
    public void myTasksShowWhereEachStands() throws Exception {
        State state = run.server.getState();
        State.User me = MainScreenTest.signIn(run, "me@example.com", false);
        State.User hal = state.addUser("evrelor.hal", null, "Hal", "Price", "hal", "FR");
        state.addTask(me, "Open task", "no one yet", 1, 48.8, 2.3, 20f);
        State.Task chosen = state.addTask(me, "Chosen task", "with a helper", 1, 48.8, 2.3, 20f);
        // Setting both the selected id and short name gives the task a helper, and its status
        // becomes a feedback prompt naming Hal.
        chosen.selectedUserId = hal.id;
        chosen.selectedShortName = hal.shortName();
        // A limitExecDate one second in the past makes the task expired, which shows as "No longer
        // visible".
        state.addTask(me, "Old task", "expired", 1, 48.8, 2.3, 20f).limitExecDate = System.currentTimeMillis() - 1000;
        state.addTask(hal, "Not mine", "of Hal", 1, 48.8, 2.3, 20f);

        MainActivity main = open(MainActivity.MainFragmentPage.MY_TASKS);
        List<String> texts = rows(main);
        assertFalse(texts.contains("Not mine"));
        assertEquals("No helper chosen yet", status(main, "Open task"));
        assertEquals("Leave a feedback to Hal P.", status(main, "Chosen task"));
        assertEquals("No longer visible", status(main, "Old task"));

        // a task posted elsewhere shows on pull to refresh; a row opens its details
        state.addTask(me, "New task", "just posted", 2, 48.8, 2.3, 20f);
        // Reuses HomeTaskListTest.pull because both pages put their list under the same swipe
        // refresh id.
        HomeTaskListTest.pull(main, R.id.swipe_refresh_layout);
        AppRun.until(() -> rows(main).contains("New task"));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Child 0 is clicked without checking which task it holds; only the started activity's
        // class is checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void myConversationsShowTheTasksIContacted() throws Exception {
        State state = run.server.getState();
        State.User me = MainScreenTest.signIn(run, "helper@example.com", true);
        State.User owner = state.addUser("evrelor.owner", null, "Owner", "One", "owner", "FR");
        State.Task picked = state.addTask(owner, "Picked me", "I was chosen", 1, 48.8, 2.3, 20f);
        picked.selectedUserId = me.id;
        picked.selectedShortName = me.shortName();
        State.Task open = state.addTask(owner, "Still open", "waiting", 1, 48.8, 2.3, 20f);
        State.Task gone = state.addTask(owner, "Gone by", "expired", 1, 48.8, 2.3, 20f);
        gone.limitExecDate = System.currentTimeMillis() - 1000;
        state.addTask(owner, "Never talked", "not contacted", 1, 48.8, 2.3, 20f);
        // Each of the three tasks gets a chat opened by the user and one message, which is what
        // makes them conversations. Never talked gets no chat, so it must stay off the list.
        for (State.Task task : new State.Task[] {picked, open, gone}) {
            state.post(state.openChat(task, me, me.id), me, "TextMessage", "Hello", null);
        }

        MainActivity main = open(MainActivity.MainFragmentPage.MY_CONVERSATIONS);
        List<String> texts = rows(main);
        assertFalse(texts.contains("Never talked"));
        // The chosen task greets the signed-in user by name. The open one shows its visibility
        // deadline, whose date part is not checked, and the expired one hides its status line.
        assertEquals("You were chosen, Ann L.!", status(main, "Picked me"));
        assertTrue(status(main, "Still open").startsWith("Visible until "));
        assertEquals("", status(main, "Gone by"));
    }

    @Test
    public void theListsReloadWhenATaskChangesOnItsDetails() throws Exception {
        State state = run.server.getState();
        State.User me = MainScreenTest.signIn(run, "re@example.com", true);
        State.User other = state.addUser("evrelor.other", null, "Other", "One", "other", "FR");
        State.Task mine = state.addTask(me, "Mine", "expired", 1, 48.8, 2.3, 20f);
        mine.limitExecDate = System.currentTimeMillis() - 1000;
        // Built directly with Robolectric rather than through open, so the test keeps the
        // controller and can drive the activity's lifecycle.
        ActivityController<MainActivity> below = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.MY_TASKS)).setup();
        MainActivity tasks = below.get();
        AppRun.until(() -> tasks.findViewById(R.id.task_list_layout).getVisibility() == View.VISIBLE);
        assertEquals("No longer visible", status(tasks, "Mine"));
        // reactivated from its details, while the list waits below
        below.pause().stop();
        // 3600000 ms is one hour, so the limit moves from one second ago to an hour ahead and the
        // task is no longer expired.
        mine.limitExecDate = System.currentTimeMillis() + 3600000;
        send(Broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH);
        AppRun.until(() -> true);
        // After restart and resume, the list must show the new status, whether it took the
        // broadcast while stopped or reloads on resume.
        below.restart().resume();
        AppRun.until(() -> "No helper chosen yet".equals(status(tasks, "Mine")));

        State.Task theirs = state.addTask(other, "Theirs", "to contact", 1, 48.8, 2.3, 20f);
        // A second MainActivity on MY_CONVERSATIONS. Theirs has no chat yet, so it is absent until
        // a message is posted and the refresh broadcast is sent.
        MainActivity talks = open(MainActivity.MainFragmentPage.MY_CONVERSATIONS);
        assertFalse(rows(talks).contains("Theirs"));
        // the first message, sent from the task's details
        state.post(state.openChat(theirs, me, me.id), me, "TextMessage", "Hello", null);
        send(Broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH);
        AppRun.until(() -> rows(talks).contains("Theirs"));
    }

    /**
     * Unlike PreHomeTest's send, this one doesn't idle the looper; callers wait with AppRun.until
     * instead.
     */
    private static void send(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
    }

    @Test
    public void emptyListsSayWhyTheyAreEmpty() throws Exception {
        // A fresh user with nothing seeded; each list shows its own empty message, read through
        // rows like any other text.
        MainScreenTest.signIn(run, "new@example.com", false);
        MainActivity tasks = open(MainActivity.MainFragmentPage.MY_TASKS);
        assertTrue(rows(tasks).contains("You have posted no task yet."));
        MainActivity talks = open(MainActivity.MainFragmentPage.MY_CONVERSATIONS);
        assertTrue(rows(talks).contains("You have no conversation yet."));
    }
}
