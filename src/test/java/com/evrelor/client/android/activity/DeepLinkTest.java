/*
 * Robolectric tests of the app's task web links, resolved through the package manager the way the
 * system resolves them. follow checks that the link's intent resolves to DeepLinkActivity, starts
 * it, expects it to be finishing at once and returns the screen it started. One test seeds a task
 * on the stub server and expects the main screen followed by that task's details. The other feeds
 * bad links and expects the main screen with nothing started after it.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A shared task link opens the main screen, then that task. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule
    public AppRun run = new AppRun();
    /**
     * Besides a fresh app state, this rule supplies the context whose package manager follow
     * queries.
     */
    @Rule
    public AppState fresh = new AppState();

    /** The screen the system opens for the link (through the manifest's filter), then the one it starts. */
    private static Activity follow(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The query matches against the manifest's intent filters; the first match must be
        // DeepLinkActivity.
        List<ResolveInfo> found = AppState.context().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), found.get(0).activityInfo.name);
        // Starts the resolved component explicitly by setting its package and class on the same
        // view intent.
        Activity deepLink = AppRun.start(view.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        // DeepLinkActivity only forwards: it is already finishing once the next screen is started.
        assertTrue(deepLink.isFinishing());
        return AppRun.next(deepLink);
    }

    @Test
    public void taskLinkOpensTheMainScreenThenTheTask() throws Exception {
        State state = run.server.getState();
        State.User owner = state.addUser("evrelor.own@x.com", null, "Own", "Er", "own@x.com", "FR");
        State.Task task = state.addTask(owner, "Fix the sink", "It leaks", 1, 48.85, 2.35, 30f);

        // The numeric id in the taskId query parameter selects the task.
        Activity main = follow("https://www.evrelor.example/task?taskId=" + task.id);
        assertEquals(MainActivity.class, main.getClass());
        Activity details = AppRun.next(main);
        assertEquals(TaskDetailsActivity.class, details.getClass());
        assertEquals((long) task.id, details.getIntent().getLongExtra(TaskDetailsActivity.INTENT_TASK_ID, -1));
        // The title shows only once the details screen has loaded the task from the stub server.
        AppRun.until(() -> AppRun.texts(details).contains("Fix the sink"));
    }

    @Test
    public void badLinkOpensTheMainScreenAlone() throws Exception {
        // One link has a non-numeric taskId and the other has no task path; both use http, so that
        // scheme must resolve to DeepLinkActivity as well.
        for (String link : new String[] {"http://www.evrelor.example/task?taskId=abc", "http://www.evrelor.example/"}) {
            Activity main = follow(link);
            assertEquals(MainActivity.class, main.getClass());
            // Idling runs anything the main screen posted, so a pending start would show up in the
            // check below.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
