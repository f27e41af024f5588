/*
 * Exercises the helper notification screen against Ann's helper settings on the stub server. The
 * seed turns her notifications on with categories 2 and 3 and no saved place. The first test
 * changes the place, radius and categories, then confirms the save prompt. The second test turns
 * notifications off and cancels, then selects all categories and saves. Category checkboxes are
 * found by their Long tag inside the categories layout. The server's HelperConfig object is
 * checked directly after each save.
 */
package com.evrelor.client.activity.settings;

import static com.evrelor.client.activity.task.V1Users.confirm;
import static com.evrelor.client.activity.task.V1Users.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.activity.task.V1Users;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.stub.server.State;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	@Rule public AppRun run = new AppRun();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's config object for Ann. The assertions read it after the screen saves.
	 */
	State.HelperConfig config;

	@Before
	public void annIsNotifiedOfTwoCategoriesAndNeverSavedAPlace() {
		Long ann = V1Users.signUp(run.server, "ann@example.org", "Ann", "Smith");
		config = run.server.getState().users.get(ann).helper;
		config.active = true;
		config.categoryIds.addAll(Arrays.asList(2, 3));
		V1Users.signIn(ann, "ann@example.org");
	}

	private Activity open() throws Exception {
		Activity screen = AppRun.start(new Intent(app, NotificationActivity.class));
		ViewGroup tree = screen.findViewById(R.id.notification_categories_layout);
		// The wait ends once the category checkboxes are built. The tag must be the Long 2L,
		// because an Integer tag would not be equal to it.
		AppRun.until(() -> tree.findViewWithTag(2L) != null);
		return screen;
	}

	private static CheckBox category(Activity screen, long id) {
		// The long id is boxed to a Long, which matches the tags. Passing an int through Object
		// would box to Integer and find nothing.
		return ((ViewGroup) screen.findViewById(R.id.notification_categories_layout)).findViewWithTag(id);
	}

	@Test
	public void theEditedRadiusAndCategoriesAreSavedOnLeaving() throws Exception {
		Activity screen = open();
		assertTrue(((CheckBox) screen.findViewById(R.id.notification_active_check_box)).isChecked());
		// The seeded radius is shown in miles.
		assertEquals("12 mi", ((TextView) screen.findViewById(R.id.notification_distance_text_view)).getText().toString());
		assertTrue(category(screen, 2).isChecked());
		assertFalse(category(screen, 5).isChecked());

		Location here = new Location("gps");
		here.setLatitude(45.76);
		here.setLongitude(4.83);
		// A Lyon location is recorded so that the localize button moves the notification map
		// there.
		Preferences.recordUserLocalization(app, here);
		LocationService.start(app);
		screen.findViewById(R.id.notification_map_localize_button).performClick();
		SeekBar distance = screen.findViewById(R.id.notification_distance_seekbar);
		distance.setProgress(2);
		// The listener is called with fromUser set to true, as a drag would do. Progress 2 is
		// saved as a 5 km alert distance.
		shadowOf(distance).getOnSeekBarChangeListener().onProgressChanged(distance, 2, true);
		category(screen, 2).performClick();
		// Clicking 2 unchecks it and clicking 5 checks it, so {2, 3} becomes the list [3, 5].
		category(screen, 5).performClick();
		screen.onBackPressed();
		assertEquals("Save your changes?", dialogText());
		confirm();
		AppRun.until(screen::isFinishing);
		assertEquals(5, config.alertDistanceKm.intValue());
		assertEquals(45.76, config.locLatitude, 0.001);
		assertEquals(Arrays.asList(3, 5), config.categoryIds);

		ViewGroup mapLayout = open().findViewById(R.id.notification_map_layout);
		// When reopened, the map is centred on the saved Lyon latitude, within 1000 microdegrees.
		assertEquals(45760000, ((MapView) mapLayout.getChildAt(0)).getMapCenter().getLatitudeE6(), 1000);
	}

	@Test
	public void turningNotificationsOffAndCancellingKeepsTheSavedSettings() throws Exception {
		Activity screen = open();
		screen.findViewById(R.id.notification_active_check_box_label).performClick();
		// With notifications off, the radius bar is disabled and the category list is hidden.
		assertFalse(screen.findViewById(R.id.notification_distance_seekbar).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.notification_choose_categories_layout).getVisibility());
		screen.onBackPressed();
		// Declining the save prompt finishes the screen without saving, so active stays true.
		V1Users.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertTrue(config.active);

		Activity again = open();
		again.findViewById(R.id.notification_all_categories_check_box_label).performClick();
		again.onBackPressed();
		confirm();
		AppRun.until(again::isFinishing);
		// Selecting every category saves 8 category ids.
		assertEquals(8, config.categoryIds.size());
	}
}
