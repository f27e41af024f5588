/*
 * Robolectric tests of what a task owner can do once a helper is accepted: rate the helper after
 * the task is done, give up on the helper, or cancel the whole task from the problem screen. The
 * setup creates the task, accepts the second user's proposal through the API and signs the owner
 * in. Two tests hand the child screen's result back to the details screen with receiveResult, so
 * that its refresh can be checked.
 */
package com.evrelor.client.activity.task;

import static com.evrelor.client.activity.task.TaskDetailsTest.open;
import static com.evrelor.client.activity.task.TaskDetailsTest.propose;
import static com.evrelor.client.activity.task.TaskDetailsTest.shown;
import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskFeedbackAndProblemTest {

	@Rule public AppRun run = new AppRun();
	Long ann, bob, task;

	@Before
	public void bobHandlesATaskOfAnn() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		bob = V1Users.signUp(run.server, "bob@example.org", "Bob", "Jones");
		task = V1Users.task(ann, "Bring a parcel");
		V1Users.api(IEvrelorTaskPropAccept.class).accept(new EvrelorTaskAcceptPropDTO(propose(task, bob, 15f), false));
		V1Users.signIn(ann, "ann@example.org");
	}

	@Test
	public void theOwnerRatesTheHandlerOfADoneTask() throws Exception {
		// Marking the task done through the API first makes the details screen offer the feedback
		// button.
		V1Users.api(IEvrelorTaskDone.class).done(task);
		Activity details = open(task);
		details.findViewById(R.id.task_details_leave_feedback_button).performClick();
		// Peeks at the started intent rather than taking it, so it stays queued for AppRun.next
		// and can later be paired with the result sent back.
		Intent started = shadowOf(details).peekNextStartedActivity();
		Activity feedback = AppRun.next(details);
		assertEquals("How did Bob Jones do?", ((TextView) feedback.findViewById(R.id.task_leave_feedback_title)).getText().toString());
		((RatingBar) feedback.findViewById(R.id.task_leave_feedback_rating_bar)).setRating(4);
		EditText comment = feedback.findViewById(R.id.task_leave_feedback_message_edit_text);
		// A comment holding a phone number is refused. The rating set above is kept for the retry.
		comment.setText("Call him at 0601020304");
		feedback.findViewById(R.id.task_leave_feedback_send_button).performClick();
		assertEquals("Your text holds words, a mail address or a phone number that are not allowed.", dialogText());
		confirm();
		comment.setText("Fast and careful");
		feedback.findViewById(R.id.task_leave_feedback_send_button).performClick();
		AppRun.until(() -> "Thank you for your feedback.".equals(dialogText()));
		confirm();
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		// A single rating of 4 gives a count of 1 and an average of exactly 4.
		State.User helper = run.server.getState().users.get(bob);
		assertEquals(1, helper.feedbackCount.intValue());
		assertEquals(4f, helper.feedbackAvgNote, 0f);

		// Feeding RESULT_OK back to the details screen makes it show the comment in quotes and the
		// same rating.
		shadowOf(details).receiveResult(started, Activity.RESULT_OK, null);
		AppRun.until(() -> shown(details, R.id.task_details_feedback_layout));
		assertEquals("\"Fast and careful\"", ((TextView) details.findViewById(R.id.task_details_feedback_message_text_view)).getText().toString());
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.task_details_feedback_rating_bar)).getRating(), 0f);
	}

	@Test
	public void theOwnerGivesUpOnTheHandlerWithAMessage() throws Exception {
		Activity details = open(task);
		details.findViewById(R.id.task_details_problem_button).performClick();
		Intent started = shadowOf(details).peekNextStartedActivity();
		Activity problem = AppRun.next(details);
		// Giving up with an empty message is refused with a prompt, before any confirm dialog.
		problem.findViewById(R.id.task_problem_give_up_button).performClick();
		assertEquals("Please write a message.", dialogText());
		confirm();
		((EditText) problem.findViewById(R.id.task_problem_message_edit_text)).setText("He never came");
		problem.findViewById(R.id.task_problem_give_up_button).performClick();
		assertEquals("Give up on Bob Jones?", dialogText());
		confirm();
		AppRun.until(problem::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());
		// Giving up clears the selected helper on the server.
		assertNull(run.server.getState().tasks.get(task).selectedUserId);

		// After the result, the details screen returns to the unassigned state: the cancel button
		// shows and the problem button is hidden.
		shadowOf(details).receiveResult(started, Activity.RESULT_OK, null);
		AppRun.until(() -> shown(details, R.id.task_details_cancel_button));
		assertFalse(shown(details, R.id.task_details_problem_button));
	}

	@Test
	public void theOwnerCancelsTheWholeTaskFromTheProblemScreen() throws Exception {
		Activity details = open(task);
		details.findViewById(R.id.task_details_problem_button).performClick();
		Activity problem = AppRun.next(details);
		problem.findViewById(R.id.task_problem_cancel_button).performClick();
		assertEquals("Cancel the whole task?", dialogText());
		confirm();
		AppRun.until(problem::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());
		// Cancelling from the problem screen ends with RESULT_OK and leaves the task inactive on
		// the server.
		assertFalse(run.server.getState().tasks.get(task).actived);
	}
}
