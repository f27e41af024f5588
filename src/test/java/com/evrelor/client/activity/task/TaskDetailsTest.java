/*
 * Robolectric tests of the task details screen as seen by a visitor, the task's owner and the
 * accepted helper. The setup signs two users up on the stub server and creates one task owned by
 * the first. Each test then signs in as the role under test and opens the screen through open,
 * which the other task test classes also import along with shown and propose. Results are checked
 * on the screen and in the stub server's state, which one test alters directly to make a call
 * fail.
 */
package com.evrelor.client.activity.task;

import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

	@Rule public AppRun run = new AppRun();
	/**
	 * Server ids of the two users and of their task, set anew before each test.
	 */
	Long ann, bob, task;

	@Before
	public void aTaskOfAnn() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		bob = V1Users.signUp(run.server, "bob@example.org", "Bob", "Jones");
		task = V1Users.task(ann, "Bring a parcel");
	}

	/**
	 * The id reaches the activity through a static field, so it must be set before the start. The
	 * wait for the content view to become visible is what lets the assertions after this call find
	 * the loaded task.
	 */
	static Activity open(Long taskId) throws Exception {
		TaskDetailsActivity.taskId = taskId;
		Activity details = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class));
		AppRun.until(() -> details.findViewById(R.id.screen_content).getVisibility() == View.VISIBLE);
		return details;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Creates a proposal through the create call with a fixed comment and returns the id the
	 * server gave it.
	 */
	static Long propose(Long task, Long helper, float price) {
		EvrelorTaskProp prop = new EvrelorTaskProp();
		prop.setTaskId(task);
		prop.setUserHandlerId(helper);
		prop.setPrice(price);
		prop.setComment("I can");
		return V1Users.api(IEvrelorTaskPropCreate.class).create(prop).getId();
	}

	@Test
	public void aVisitorAsksAQuestionAndReportsTheTask() throws Exception {
		V1Users.signIn(bob, "bob@example.org");
		Activity details = open(task);
		// A signed-in user who does not own the task gets the offer button, but neither the cancel
		// button nor the proposals list.
		assertTrue(shown(details, R.id.task_details_give_a_hand_button));
		assertFalse(shown(details, R.id.task_details_cancel_button));
		assertFalse(shown(details, R.id.task_details_proposal_button));

		details.findViewById(R.id.task_details_qandr_message_button).performClick();
		((EditText) details.findViewById(R.id.task_details_qandr_send_edit_text)).setText("Is it heavy? Call 0601020304");
		details.findViewById(R.id.task_details_qandr_send_button).performClick();
		// The text holds a phone number, so sending is refused with a dialog. After confirming it,
		// the message button is pressed again to reopen the input.
		assertEquals("Your text holds words, a mail address or a phone number that are not allowed.", dialogText());
		confirm();
		details.findViewById(R.id.task_details_qandr_message_button).performClick();
		((EditText) details.findViewById(R.id.task_details_qandr_send_edit_text)).setText("Is it heavy?");
		details.findViewById(R.id.task_details_qandr_send_button).performClick();
		AppRun.until(() -> shown(details, R.id.task_details_qandr_content_text_view));
		// The question is listed with the asker's full name after it.
		assertEquals("Q: Is it heavy? (Bob Jones)",
				((TextView) details.findViewById(R.id.task_details_qandr_content_text_view)).getText().toString().trim());

		// Removing the task from the stub state makes the report call fail. The removed entry is
		// kept so it can be put back.
		State.Task gone = run.server.getState().tasks.remove(task);
		details.findViewById(R.id.task_details_report_button).performClick();
		confirm();
		AppRun.until(() -> "The server could not answer. Please try again later.".equals(dialogText()));
		confirm();
		// A failed report leaves the button unselected.
		assertFalse(details.findViewById(R.id.task_details_report_button).isSelected());
		// With the task restored, the same report succeeds, the server's flag is set and the
		// button turns selected.
		run.server.getState().tasks.put(task, gone);
		details.findViewById(R.id.task_details_report_button).performClick();
		confirm();
		AppRun.until(() -> run.server.getState().tasks.get(task).flaged);
		assertTrue(details.findViewById(R.id.task_details_report_button).isSelected());

		details.findViewById(R.id.task_details_give_a_hand_button).performClick();
		// Offering help opens the proposal form. This is checked through the intent recorded on
		// the activity.
		assertEquals(TaskMakePropActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		details.findViewById(R.id.task_details_history_button).performClick();
		assertTrue(shown(details, R.id.task_details_history_screen));
		assertTrue(AppRun.texts(details).contains("Task posted by Ann S."));
		// Back from the history screen only hides it, and the activity stays open.
		details.onBackPressed();
		assertFalse(shown(details, R.id.task_details_history_screen));
		assertFalse(details.isFinishing());
		// The map intent carries the coordinates the task was created with. It is read from the
		// application's shadow rather than the activity's.
		details.findViewById(R.id.task_details_address_layout).performClick();
		assertEquals("geo:48.85,2.35?q=48.85,2.35",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void theOwnerSeesTheProposalsAndCancelsTheTask() throws Exception {
		// One proposal from the second user, so the owner's button counts one.
		propose(task, bob, 15f);
		V1Users.signIn(ann, "ann@example.org");
		Activity details = open(task);
		assertFalse(shown(details, R.id.task_details_give_a_hand_button));
		assertEquals("Proposals (1)", ((TextView) details.findViewById(R.id.task_details_proposal_button)).getText().toString());
		// For the owner, the message button reads Answer.
		assertEquals("Answer", ((TextView) details.findViewById(R.id.task_details_qandr_message_button)).getText().toString());

		details.findViewById(R.id.task_details_cancel_button).performClick();
		assertEquals("Cancel this task?", dialogText());
		confirm();
		AppRun.until(details::isFinishing);
		// Confirming the cancel finishes the screen with result code 535 and marks the task
		// inactive on the server.
		assertEquals(535, shadowOf(details).getResultCode());
		assertFalse(run.server.getState().tasks.get(task).actived);
	}

	@Test
	public void theHandlerContactsTheOwnerWhoConfirmsTheTaskDone() throws Exception {
		Long prop = propose(task, bob, 15f);
		// Accepts the proposal straight through the API, which makes the second user the handler.
		V1Users.api(IEvrelorTaskPropAccept.class).accept(new EvrelorTaskAcceptPropDTO(prop, false));
		V1Users.signIn(bob, "bob@example.org");
		Activity asHandler = open(task);
		assertTrue(shown(asHandler, R.id.task_details_see_user_contact_button));
		// The handler can see the owner's contact but cannot mark the task done.
		assertFalse(shown(asHandler, R.id.task_details_done_button));
		asHandler.findViewById(R.id.task_details_see_user_contact_button).performClick();
		assertEquals(TaskUserContactActivity.class.getName(), shadowOf(asHandler).getNextStartedActivity().getComponent().getClassName());

		// Switching the session and opening the screen again shows the owner's view of the same
		// task.
		V1Users.signIn(ann, "ann@example.org");
		Activity asOwner = open(task);
		assertEquals("In progress with Bob Jones",
				((TextView) asOwner.findViewById(R.id.task_details_in_progress_button)).getText().toString());
		asOwner.findViewById(R.id.task_details_done_button).performClick();
		assertEquals("Confirm that Bob Jones did the task?", dialogText());
		confirm();
		// Once done is confirmed, the feedback button appears and the label names who did the
		// task.
		AppRun.until(() -> shown(asOwner, R.id.task_details_leave_feedback_button));
		assertEquals("Done by Bob Jones", ((TextView) asOwner.findViewById(R.id.task_details_done_by_button)).getText().toString());
		// Leaving the screen afterwards also sets result code 535.
		asOwner.onBackPressed();
		assertEquals(535, shadowOf(asOwner).getResultCode());
	}
}
