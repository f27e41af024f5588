/*
 * Seeds two feedbacks addressed to the signed-in user and opens that user's own profile: one from
 * Bob that can be answered and one from Carl that cannot. The first test answers Bob's row through
 * the feedback page, checks the missing-comment and missing-rating hints, and then reads the
 * stored answer back from the server state. The second test closes the feedback on the server
 * after the page has loaded and checks that the answer is refused. Both tests call
 * openWithFeedbacks first, which fills the fields the tests and helpers share.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answering, from one's own profile, a feedback one received. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackAnswerTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Filled by openWithFeedbacks so the tests can inspect the server records after acting through
     * the screen.
     */
    private State state;
    private State.User me, bob;
    private State.Feedback received;

    private Activity openWithFeedbacks() throws Exception {
        state = run.server.getState();
        me = UserProfileTest.signIn(state, "Anna", "Smith");
        bob = state.addUser("evrelor.bob@mail.test", null, "Bob", "Martin", "bob@mail.test", "FR");
        State.User carl = state.addUser("evrelor.carl@mail.test", null, "Carl", "Young", "carl@mail.test", "FR");
        // The last two arguments are the rating and whether the feedback can still be answered.
        // This one, from Bob about me, is the only open one.
        received = state.feedback(state.addTask(bob, "Hedge", "Cut the hedge", 1, 48.85, 2.35, 30), bob, me.id, "Great help", 5, true);
        // an answer Carl gave: it takes no answer
        state.feedback(state.addTask(carl, "Lawn", "Mow the lawn", 1, 48.85, 2.35, 20), carl, me.id, "Thanks", 3, false);
        return UserProfileTest.open(me);
    }

    @Test
    public void answerAReceivedFeedback() throws Exception {
        Activity profile = openWithFeedbacks();
        // Only Bob's row offers an answer, since Carl's feedback was seeded closed.
        assertEquals(1, answerButtons(profile));
        answerBob(profile);
        // The page's lead-in names the user being answered by short name.
        assertTrue(((TextView) profile.findViewById(R.id.leave_feedback_pre_label_textview)).getText().toString().contains("Bob M."));

        // neither a comment nor a rating: both are asked for, nothing is sent
        profile.findViewById(R.id.leave_feedback_send_button).performClick();
        // Sending with both fields empty shows both hints at once.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.leave_feedback_missing_comment_textview).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.leave_feedback_missing_rating_textview).getVisibility());

        ((EditText) profile.findViewById(R.id.leave_feedback_input_edittext)).setText("Thanks Bob");
        ((RatingBar) profile.findViewById(R.id.leave_feedback_rating_bar)).setRating(4);
        // Sending returns to the profile and reloads it; the wait ends when no row offers an
        // answer any more.
        profile.findViewById(R.id.leave_feedback_send_button).performClick();
        // back on the profile, reloaded: the feedback is answered
        AppRun.until(() -> profile.findViewById(R.id.user_details_feedbacks_linearlayout) != null && answerButtons(profile) == 0);
        // The seeded feedbacks are at 0 (Bob's) and 1 (Carl's), so the answer is the record at
        // index 2.
        State.Feedback answer = state.feedbacks.get(2);
        assertEquals(bob.id, answer.targetUserId);
        assertEquals(received.taskId, answer.taskId);
        assertEquals("Thanks Bob", answer.comment);
        assertEquals(4, answer.note.intValue());
        // Neither the answer nor the feedback it answers can be answered again.
        assertFalse(answer.answerEnabled || received.answerEnabled);
        // Bob, the answer's target, now counts one feedback received.
        assertEquals(1, bob.feedbackCount.intValue());
    }

    @Test
    public void feedbackAnsweredMeanwhileIsRefused() throws Exception {
        Activity profile = openWithFeedbacks();
        // The feedback is closed on the server only after the profile has loaded, so its button is
        // still on screen and only the server can refuse the answer.
        received.answerEnabled = false;
        answerBob(profile);
        ((EditText) profile.findViewById(R.id.leave_feedback_input_edittext)).setText("Thanks again");
        ((RatingBar) profile.findViewById(R.id.leave_feedback_rating_bar)).setRating(5);
        profile.findViewById(R.id.leave_feedback_send_button).performClick();
        AppRun.until(() -> profile.findViewById(R.id.user_details_feedbacks_linearlayout) != null);
        // Still only the two seeded feedbacks, and Bob's count is unchanged.
        assertEquals(2, state.feedbacks.size());
        assertEquals(0, bob.feedbackCount.intValue());
    }

    /** Rows are newest first: Carl's answer, then Bob's feedback, whose answer button opens the feedback page. */
    private static void answerBob(Activity profile) {
        ((ViewGroup) profile.findViewById(R.id.user_details_feedbacks_linearlayout)).getChildAt(1)
                .findViewById(R.id.list_item_feedback_answer_button).performClick();
        // Runs the queued main-thread work so the feedback page is in place before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the rows whose answer button is visible. Each row must contain that button, since the
     * lookup on every row is used without a null check.
     */
    private static int answerButtons(Activity profile) {
        ViewGroup rows = (ViewGroup) profile.findViewById(R.id.user_details_feedbacks_linearlayout);
        int visible = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.list_item_feedback_answer_button).getVisibility() == View.VISIBLE) visible++;
        }
        return visible;
    }
}
