/*
 * Exercises the screens opened from notifications. Server actions are made directly through the
 * REST interfaces, the resulting notification is fetched for a user, and tapped sends it through
 * home to the matching screen. Ann owns the tasks and Bob offers help; both are seeded fresh
 * before each test. The expired-task test builds its notification by hand and reads the new limit
 * date straight from the server state's task object.
 */
package com.evrelor.client.activity.fromNotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCancel;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCancel;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskCancelPropDTO;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.data.NotificationFetcher;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.resource.ClientResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class NotifScreensTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();
    private State.User ann, bob;

    @Before
    public void seed() throws Exception {
        V1Users.reset();
        ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
    }

    /**
     * Wraps a Restlet client resource at the URL UrlBuilder gives for the interface, so calls
     * reach the server without going through any screen.
     */
    private static <T> T api(Class<T> resource) {
        return new ClientResource(UrlBuilder.build(resource)).wrap(resource);
    }

    /**
     * Sends the helper's proposal on the task at a price of 15 and returns the id the server
     * assigned, which the accept and cancel calls need.
     */
    private Long propose(State.Task task, State.User helper) {
        EvrelorTaskProp prop = new EvrelorTaskProp();
        prop.setTaskId(task.id);
        prop.setUserHandlerId(helper.id);
        prop.setPrice(15f);
        prop.setComment("I can");
        return api(IEvrelorTaskPropCreate.class).create(prop).getId();
    }

    /** Home opened from the notification, as a tap on it does; gives the screen home opens for it. */
    private static Activity tapped(Notification notification) throws Exception {
        // A plain activity is enough as the origin of the start.
        Activity origin = Robolectric.setupActivity(Activity.class);
        HomeActivity.startFromNotification(origin, notification);
        return AppRun.next(AppRun.next(origin));
    }

    /**
     * Takes the first fetched notification with that code, in the order the fetch returns them.
     * Finding none fails the test.
     */
    private Notification first(String code, Long userId) {
        for (Notification n : NotificationFetcher.fetchNotifications(context, userId)) {
            if (code.equals(n.getCode())) return n;
        }
        throw new AssertionError("no " + code);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCancelledTaskAndACancelledProposalTellTheHelper() throws Exception {
        V1Users.store(bob.id, "bob@example.org", "secret", true);
        State.Task moving = V1Users.task(run, ann, 1, "FR", 48.85, 2.35, null);
        // Ann accepts Bob's proposal, then cancels the task, which leaves a NOT_01 for Bob.
        api(IEvrelorTaskPropAccept.class).accept(new EvrelorTaskAcceptPropDTO(propose(moving, bob), false));
        api(IEvrelorTaskCancel.class).cancel(moving.id);
        Activity canceled = tapped(first("NOT_01", bob.id));
        assertEquals(NotifTaskCanceledActivity.class, canceled.getClass());
        // The content names the task owner by her short name, and the thank-you line is shown for
        // this accepted task.
        assertEquals(canceled.getString(R.string.notif_task_canceled_content_label, ann.shortName()), text(canceled, R.id.notif_task_canceled_content_text_view));
        assertEquals(View.VISIBLE, canceled.findViewById(R.id.notif_task_canceled_thank_text_view).getVisibility());

        State.Task shopping = V1Users.task(run, ann, 3, "FR", 48.85, 2.35, null);
        // Cancelling the proposal with a message leaves a NOT_07 for Bob.
        api(IEvrelorTaskPropCancel.class).cancel(new EvrelorTaskCancelPropDTO(propose(shopping, bob), "Sorry, I am ill"));
        Activity propCanceled = tapped(first("NOT_07", bob.id));
        assertEquals(NotifTaskPropCanceledActivity.class, propCanceled.getClass());
        // The message appears in double quotes, and the thank-you line is hidden here.
        assertEquals("\"Sorry, I am ill\"", text(propCanceled, R.id.notif_task_prop_canceled_message_text_view));
        assertEquals(View.GONE, propCanceled.findViewById(R.id.notif_task_prop_canceled_thank_text_view).getVisibility());
    }

    @Test
    public void anExpiredTaskIsExtendedByTheChosenDaysOrLeft() throws Exception {
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        State.Task moving = V1Users.task(run, ann, 1, "FR", 48.85, 2.35, null);
        // The limit is set one second in the past directly on the state's task, so the task counts
        // as expired.
        moving.limitExecDate = System.currentTimeMillis() - 1000;
        LinkedHashMap<String, Object> expired = new LinkedHashMap<>();
        expired.put("code", "NOT_08");
        // The parameters are the task title, then its id.
        expired.put("params", Arrays.asList(moving.title, moving.id));
        expired.put("creationDate", System.currentTimeMillis());

        Activity screen = tapped(new Notification(expired));
        assertEquals(NotifTaskExpiredActivity.class, screen.getClass());
        screen.findViewById(R.id.notif_task_expired_radio_2).performClick();
        screen.findViewById(R.id.notif_task_expired_validate_button).performClick();
        AppRun.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // One minute is added before dividing by a day in milliseconds, to absorb the time since
        // the update. For example, a limit two days minus 3 seconds ahead gives 172,797,000 +
        // 60,000 = 172,857,000, which divides down to 2.
        long days = (moving.limitExecDate - System.currentTimeMillis() + 60000) / 86400000L;
        assertEquals(2, days);

        Activity again = tapped(new Notification(expired));
        again.findViewById(R.id.notif_task_expired_radio_4).performClick();
        again.findViewById(R.id.notif_task_expired_validate_button).performClick();
        assertTrue(again.isFinishing());
        // The second choice leaves the limit where the first one put it.
        assertEquals(2, (moving.limitExecDate - System.currentTimeMillis() + 60000) / 86400000L);

        // A start with a null notification comes first. The screen then started from a bare intent
        // shows the too-late text and hides the validate button.
        NotifTaskExpiredActivity.start(Robolectric.setupActivity(Activity.class), null);
        Activity late = AppRun.start(new android.content.Intent(context, NotifTaskExpiredActivity.class));
        assertEquals(late.getString(R.string.notif_task_expired_content_too_late_label), text(late, R.id.notif_task_expired_content_text_view));
        assertEquals(View.GONE, late.findViewById(R.id.notif_task_expired_validate_button).getVisibility());
    }
}
