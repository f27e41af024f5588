/*
 * Robolectric tests of proposals on a task owned by the first user. One helper makes a proposal
 * through the form, the price buttons stop at the task's range, and the owner browses two
 * proposals, accepts the second and reaches that helper's contact screen. Three users are signed
 * up so that two helpers can compete. The acceptance is checked in the stub server state and in
 * the task read back from the API.
 */
package com.evrelor.client.activity.task;

import static com.evrelor.client.activity.task.TaskDetailsTest.open;
import static com.evrelor.client.activity.task.TaskDetailsTest.propose;
import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTask;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskProposalTest {

	@Rule public AppRun run = new AppRun();
	Long ann, bob, carl, task;

	@Before
	public void aTaskOfAnn() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		bob = V1Users.signUp(run.server, "bob@example.org", "Bob", "Jones");
		carl = V1Users.signUp(run.server, "carl@example.org", "Carl", "Brown");
		task = V1Users.task(ann, "Bring a parcel");
	}

	@Test
	public void aHelperProposesALowerPriceWithAMessage() throws Exception {
		V1Users.signIn(bob, "bob@example.org");
		Activity details = TaskDetailsTest.open(task);
		details.findViewById(R.id.task_details_give_a_hand_button).performClick();
		Activity make = AppRun.next(details);
		// On the task's 10 to 20 range, two minus presses lead to a price of 18. That is the
		// amount the confirm dialog and the stored proposal show.
		make.findViewById(R.id.task_make_prop_price_minus_button).performClick();
		make.findViewById(R.id.task_make_prop_price_minus_button).performClick();
		EditText message = make.findViewById(R.id.task_make_prop_message_edit_text);
		// A mail address in the message is refused just as a phone number is.
		message.setText("Write to bob@example.org");
		make.findViewById(R.id.task_make_prop_send_button).performClick();
		assertEquals("Your text holds words, a mail address or a phone number that are not allowed.", dialogText());
		confirm();
		message.setText("Tomorrow morning");
		make.findViewById(R.id.task_make_prop_send_button).performClick();
		assertTrue(dialogText(), dialogText().startsWith("Send your proposal to Ann S. for 18"));
		confirm();
		Activity sent = AppRun.next(make);
		assertEquals(TaskMakePropSuccessActivity.class, sent.getClass());
		// The sent proposal is read from a static field of the form activity.
		assertEquals(18f, TaskMakePropActivity.taskProp.getPrice(), 0f);
		assertEquals("Tomorrow morning", TaskMakePropActivity.taskProp.getComment());
		assertEquals(bob, TaskMakePropActivity.taskProp.getUserHandlerId());
	}

	@Test
	public void thePriceStepsStopAtTheEndsOfAnOddRange() throws Exception {
		// Narrows the stored range to 18 to 22 in the stub state before the screen loads the task.
		run.server.getState().tasks.get(task).priceRangeMin = 18f;
		run.server.getState().tasks.get(task).priceRangeMax = 22f;
		V1Users.signIn(bob, "bob@example.org");
		Activity details = TaskDetailsTest.open(task);
		details.findViewById(R.id.task_details_give_a_hand_button).performClick();
		Activity make = AppRun.next(details);
		TextView price = make.findViewById(R.id.task_make_prop_price_text_view);
		make.findViewById(R.id.task_make_prop_price_minus_button).performClick();
		// One minus press already rests on the lower bound, and three plus presses rest on the
		// upper bound without going past it.
		assertEquals("18€", price.getText().toString());
		for (int step = 0; step < 3; step++) {
			make.findViewById(R.id.task_make_prop_price_plus_button).performClick();
		}
		assertEquals("22€", price.getText().toString());
	}

	@Test
	public void theOwnerBrowsesAcceptsTheSecondProposalAndContactsItsHelper() throws Exception {
		propose(task, bob, 15f);
		propose(task, carl, 18f);
		V1Users.signIn(ann, "ann@example.org");
		Activity details = open(task);
		details.findViewById(R.id.task_details_proposal_button).performClick();
		Activity list = AppRun.next(details);
		TextView title = list.findViewById(R.id.task_list_prop_title_textview);
		// The list shows one proposal at a time, titled with the helper's name and its position
		// among the proposals.
		assertEquals("Bob Jones (1 of 2)", title.getText().toString());
		list.findViewById(R.id.task_list_prop_next_button).performClick();
		AppRun.until(() -> title.getText().toString().equals("Carl Brown (2 of 2)"));
		assertEquals(1, ((android.view.ViewGroup) list.findViewById(R.id.task_list_prop_item_layout)).getChildCount());

		list.findViewById(R.id.task_list_prop_accept_help_button).performClick();
		confirm();
		// Confirming the acceptance brings up a second dialog. Its negative button is pressed to
		// go on to the contact screen.
		V1Users.answer(DialogInterface.BUTTON_NEGATIVE);
		Activity contact = AppRun.next(list);
		State.Task stored = run.server.getState().tasks.get(task);
		assertEquals(carl, stored.selectedUserId);
		// Each proposal is cancelled exactly when it belongs to the helper not chosen, so the
		// accepted one stays open.
		assertTrue(V1Users.api(IEvrelorTask.class).getById(task).getTaskPropositions().stream()
				.allMatch(p -> p.getCancel() == p.getUserHandlerId().equals(bob)));
		assertTrue(AppRun.texts(contact).contains("Carl Brown"));
		assertEquals("You accepted Carl Brown for 18€",
				((TextView) contact.findViewById(R.id.task_user_contact_accept_for_text_view)).getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		contact.findViewById(R.id.task_user_contact_phone_button).performClick();
		// The phone number is the one every user gets at sign-up.
		assertEquals("tel:0102030405", shadowOf(app).getNextStartedActivity().getDataString());
		// The mail button needs the helper's address, which the screen loads into a static field,
		// so the test waits for it first.
		AppRun.until(() -> TaskUserContactActivity.email != null);
		contact.findViewById(R.id.task_user_contact_mail_button).performClick();
		assertEquals("mailto:carl@example.org", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
