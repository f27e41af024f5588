/*
 * Checks the "my tasks" screen from the task owner's side and from the helper's side. The setup
 * gives Ann one open task with a proposal from Bob and one task that Bob was accepted for and
 * finished. The rows() helper keeps collecting the TaskItemView rows of the visible tab until the
 * expected count appears. The owner opens the done task, removes it from her history, and is left
 * with the open task. Bob then finds both tasks in his own tab.
 */
package com.evrelor.client.activity.settings.myTasks;

import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.activity.task.V1Users;
import com.evrelor.client.adapter.item.TaskItemView;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.client.reslet.object.EvrelorTaskProp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {

	@Rule public AppRun run = new AppRun();
	Long ann, bob, open, done;

	@Before
	public void annOwnsAnOpenTaskAndOneBobDid() {
		ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		bob = V1Users.signUp(run.server, "bob@example.org", "Bob", "Jones");
		open = V1Users.task(ann, "Water the plants");
		// The open task gets one proposal from Bob, which its row shows as "1 proposal(s)".
		propose(open, bob);
		done = V1Users.task(ann, "Bring a parcel");
		// Bob's proposal on the second task is accepted, and the task is then marked done.
		V1Users.api(IEvrelorTaskPropAccept.class).accept(new EvrelorTaskAcceptPropDTO(propose(done, bob), false));
		V1Users.api(IEvrelorTaskDone.class).done(done);
	}

	/**
	 * Creates a 15 price proposal through the REST interface and returns the new proposal's id.
	 */
	private static Long propose(Long task, Long helper) {
		EvrelorTaskProp prop = new EvrelorTaskProp();
		prop.setTaskId(task);
		prop.setUserHandlerId(helper);
		prop.setPrice(15f);
		return V1Users.api(IEvrelorTaskPropCreate.class).create(prop).getId();
	}

	private static List<TaskItemView> rows(Activity screen, int count) {
		List<TaskItemView> rows = new ArrayList<>();
		// The list is cleared on every try, so rows from earlier tries are not counted twice.
		AppRun.until(() -> {
			rows.clear();
			collect(screen.findViewById(android.R.id.tabcontent), rows);
			return rows.size() == count;
		});
		return rows;
	}

	private static void collect(View view, List<TaskItemView> rows) {
		// The walk stops at each row and skips views that are not shown, so rows in the hidden tab
		// are left out.
		if (view instanceof TaskItemView) rows.add((TaskItemView) view);
		else if (view instanceof ViewGroup && view.isShown())
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
	}

	/** Robolectric's TabHost does not select the first tab added, as Android's does: the test does. */
	private static Activity open() throws Exception {
		Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyTasksActivity.class));
		((TabHost) screen.findViewById(R.id.blog_tabhost)).setCurrentTab(0);
		return screen;
	}

	@Test
	public void theOwnerSeesHisTasksOpensOneAndRemovesTheDoneOne() throws Exception {
		V1Users.signIn(ann, "ann@example.org");
		Activity screen = open();
		List<TaskItemView> rows = rows(screen, 2);
		List<String> texts = AppRun.texts(screen);
		assertTrue(texts.toString(), texts.contains("1 proposal(s)"));
		assertTrue(texts.toString(), texts.contains("Done by Bob J."));

		// The rows can come in either order, so the done row is picked by its task id.
		TaskItemView doneRow = rows.get(0).getTaskId().equals(done) ? rows.get(0) : rows.get(1);
		doneRow.performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
		doneRow.performLongClick();
		assertEquals("Remove this task from your history?", dialogText());
		confirm();
		// After the removal is confirmed, only the open task's row remains.
		assertEquals(open, rows(screen, 1).get(0).getTaskId());

		V1Users.signIn(bob, "bob@example.org");
		Activity helper = open();
		((TabHost) helper.findViewById(R.id.blog_tabhost)).setCurrentTab(1);
		// In Bob's tab, both of Ann's tasks appear, since he made a proposal on each.
		rows(helper, 2);
		assertTrue(AppRun.texts(helper).contains("Done, no feedback yet"));
	}
}
