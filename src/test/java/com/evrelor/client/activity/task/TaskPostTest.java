/*
 * Robolectric tests of posting a task through the new-task form, its category picker, the preview,
 * the post confirmation and the success screen. Each button on the success screen opens the
 * details of the stored task. The setup signs a user in and records a location before starting the
 * location service. Both tests share fillUpToPreview and differ only in how the time is chosen and
 * which share button is pressed.
 */
package com.evrelor.client.activity.task;

import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.facebook.ShareOnFacebook;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TaskPostTest {

	@Rule public AppRun run = new AppRun();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signedInNearParis() {
		V1Users.signIn(V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith"), "ann@example.org");
		Location here = new Location("gps");
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		Preferences.recordUserLocalization(context, here);
		LocationService.start(context);
	}

	/**
	 * Finds a view by tag inside a container. It waits until the view appears, because the
	 * container may be filled after the screen starts.
	 */
	static View child(Activity activity, int containerId, Object tag) {
		ViewGroup container = activity.findViewById(containerId);
		AppRun.until(() -> container.findViewWithTag(tag) != null);
		return container.findViewWithTag(tag);
	}

	private Activity fillUpToPreview(String description) throws Exception {
		Activity form = AppRun.start(new Intent(context, TaskNewActivity.class));
		form.findViewById(R.id.task_new_preview_button).performClick();
		// Previewing an empty form lists the missing fields, and the price is not among them.
		assertEquals("Please fill in:\n- category\n- description\n- when", dialogText());
		confirm();

		form.findViewById(R.id.task_new_category_button).performClick();
		Activity picker = AppRun.next(form);
		// Tag 2L is the category picked, and picking it closes the picker at once.
		child(picker, R.id.category_layout, 2L).performClick();
		assertTrue(picker.isFinishing());
		((EditText) form.findViewById(R.id.task_new_description_edit_text)).setText(description);
		// The stored task is later expected to have a maximum of 3 and a minimum of 1 from these
		// three and one presses.
		for (int i = 0; i < 3; i++) form.findViewById(R.id.task_new_price_max_plus_button).performClick();
		form.findViewById(R.id.task_new_price_min_plus_button).performClick();
		// The time is left unset here, and each test chooses it before previewing.
		return form;
	}

	@Test
	public void aTaskAsSoonAsPossibleIsPreviewedPostedAndShown() throws Exception {
		Activity form = fillUpToPreview("Bring a parcel");
		((TextView) form.findViewById(R.id.task_new_asap_label)).performClick();
		form.findViewById(R.id.task_new_preview_button).performClick();

		Activity preview = AppRun.next(form);
		assertTrue(AppRun.texts(preview).contains("Bring a parcel"));
		preview.findViewById(R.id.task_preview_post_button).performClick();
		assertEquals("Post this task?", dialogText());
		confirm();
		Activity posted = AppRun.next(preview);
		// The stub server holds only this task, so the first value is the one just posted.
		State.Task stored = run.server.getState().tasks.values().iterator().next();
		assertEquals("Bring a parcel", stored.description);
		assertEquals(3f, stored.priceRangeMax, 0f);
		assertEquals(1f, stored.priceRangeMin, 0f);

		posted.findViewById(R.id.task_post_success_share_button).performClick();
		Activity details = AppRun.next(posted);
		AppRun.until(() -> details.findViewById(R.id.screen_content).getVisibility() == View.VISIBLE);
		assertTrue(AppRun.texts(details).contains("\"Bring a parcel\""));
	}

	@Test
	public void aTaskOnAChosenDayIsPostedAndSharedOnFacebook() throws Exception {
		Activity form = fillUpToPreview("Water the plants");
		form.findViewById(R.id.task_new_exec_date_button).performClick();
		// A date one year ahead stays in the future whatever day the test runs. The preview only
		// has to show the day number 14.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.YEAR, 1);
		((DatePicker) form.findViewById(R.id.task_new_screen_date_picker_date))
				.updateDate(next.get(Calendar.YEAR), Calendar.MARCH, 14);
		form.findViewById(R.id.task_new_screen_date_valid).performClick();
		form.findViewById(R.id.task_new_preview_button).performClick();

		Activity preview = AppRun.next(form);
		String when = ((TextView) preview.findViewById(R.id.task_preview_when_text_view)).getText().toString();
		assertTrue(when, when.contains("14"));
		preview.findViewById(R.id.task_preview_post_button).performClick();
		confirm();
		Activity posted = AppRun.next(preview);
		posted.findViewById(R.id.task_post_success_share_facebook_button).performClick();
		Activity details = AppRun.next(posted);
		// A one-element array lets the lambda store the intent it finds, since a local used in a
		// lambda must be effectively final.
		Intent[] share = new Intent[1];
		AppRun.until(() -> (share[0] = shadowOf(details).getNextStartedActivity()) != null);
		assertEquals(ShareOnFacebook.class.getName(), share[0].getComponent().getClassName());
	}
}
