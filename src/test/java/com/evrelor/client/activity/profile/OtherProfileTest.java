/*
 * Opens Bob's profile as seen by the signed-in Ann and walks through its reputation, report and
 * feedback parts. The stub server is seeded with one finished task that Ann rated 5 and one task
 * of Carl's that Carl rated 2. The test checks the name, the feedback count and the bronze badge.
 * It then drives the report dialog through a cancel, a server failure and a success. Last, it
 * opens the feedback list and follows a feedback author back into the profile, which reloads with
 * Carl's details.
 */
package com.evrelor.client.activity.profile;

import static com.evrelor.client.activity.V1Screens.answer;
import static com.evrelor.client.activity.V1Screens.message;
import static com.evrelor.client.activity.V1Screens.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.resource.ClientResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void anotherUsersProfileShowsBadgesTakesAReportAndLeadsToItsFeedbackAuthors() throws Exception {
        V1Users.reset();
        State.User ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        State.User carl = V1Users.seed(run, "carl@example.org", "secret", "Carl", "Brown");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        State.Task moving = V1Users.task(run, ann, 1, "FR", 48.85, 2.35, bob);
        // The task is marked done through the REST interface before feedback is stored against it.
        new ClientResource(UrlBuilder.build(IEvrelorTaskDone.class)).wrap(IEvrelorTaskDone.class).done(moving.id);
        run.server.getState().feedback(moving, ann, bob.id, "Quick and careful", 5, false);
        // Carl's feedback is attached to a second task that Bob did for him, so Bob ends up with
        // two feedbacks.
        run.server.getState().feedback(V1Users.task(run, carl, 2, "FR", 48.85, 2.35, bob), carl, bob.id, "Late", 2, false);

        Activity origin = Robolectric.setupActivity(Activity.class);
        ProfileActivity.startOtherProfile(origin, bob.id);
        // OwnProfileTest.open starts the queued profile screen and waits until its content and
        // badges are shown.
        Activity profile = OwnProfileTest.open(origin);
        assertEquals("Bob Jones", ((TextView) profile.findViewById(R.id.account_name_text_view)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.account_feedback_count_text_view)).getText().toString());
        assertEquals(profile.getString(R.string.profile_bronze_label), ((TextView) ((ViewGroup) profile.findViewById(R.id.account_badges_01_layout))
                .findViewById(R.id.cmpt_badge_text_view)).getText().toString());
        // The edit button is hidden when the profile belongs to someone else.
        assertEquals(View.GONE, profile.findViewById(R.id.account_edit_profile_button).getVisibility());

        profile.findViewById(R.id.account_report_button).performClick();
        assertEquals(profile.getString(R.string.report_dialog_confirm_report), message());
        // The first report attempt is cancelled, so nothing is sent yet.
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Taking Bob out of the server state makes the next report request fail. He is kept in
        // gone so he can be put back.
        State.User gone = run.server.getState().users.remove(bob.id);
        profile.findViewById(R.id.account_report_button).performClick();
        // Reads and accepts the confirm dialog. The failure then shows the internal server error
        // message.
        message();
        ok();
        assertEquals(profile.getString(R.string.common_server_error_internal_message), message());
        ok();
        // After the failed report, the button stays unselected.
        assertFalse(profile.findViewById(R.id.account_report_button).isSelected());
        run.server.getState().users.put(bob.id, gone);
        profile.findViewById(R.id.account_report_button).performClick();
        assertEquals(profile.getString(R.string.report_dialog_confirm_report), message());
        ok();
        // With Bob restored, the confirmed report sets his flaged field on the server.
        AppRun.until(() -> bob.flaged);
        profile.findViewById(R.id.account_report_button).performClick();
        // A user who is already flagged gets the "report again" confirmation, which is cancelled
        // here.
        assertEquals(profile.getString(R.string.report_dialog_confirm_report_again), message());
        answer(DialogInterface.BUTTON_NEGATIVE);

        profile.findViewById(R.id.account_feedback_button).performClick();
        Intent toFeedback = shadowOf(profile).getNextStartedActivity();
        Activity feedback = AppRun.start(toFeedback);
        ViewGroup listLayout = feedback.findViewById(R.id.view_feedback_list_layout);
        ListView list = (ListView) listLayout.getChildAt(0);
        // The wait ends only when the adapter holds more than two entries.
        AppRun.until(() -> list.getAdapter().getCount() > 2);
        View latest = list.getAdapter().getView(0, null, list);
        assertTrue(AppRun.texts(feedback).contains("Bob Jones"));
        latest.findViewById(R.id.evrelor_feedback_item_author).performClick();
        // Clicking the author on the first row finishes the feedback screen with result code 431.
        assertEquals(431, shadowOf(feedback).getResultCode());
        shadowOf(profile).receiveResult(toFeedback, 431, shadowOf(feedback).getResultIntent());
        // The profile is handed the 431 result and reloads. It must end with Carl Brown's name, so
        // the first row is Carl's feedback.
        AppRun.until(() -> "Carl Brown".equals(((TextView) profile.findViewById(R.id.account_name_text_view)).getText().toString()));
    }
}
