/*
 * Checks the tour mode of the home list, reached from the main screen without a session. It lists
 * tasks in the device's country, starts at distance step 1 with the country name shown, and turns
 * a task tap into a prompt to log in. The tour's result code is handed back to the main screen by
 * the test, and main then opens log-in. Pressing back instead gives a cancelled result.
 */
package com.evrelor.client.activity.home;

import static com.evrelor.client.activity.V1Screens.message;
import static com.evrelor.client.activity.V1Screens.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.core.LogInActivity;
import com.evrelor.client.activity.core.MainActivity;
import com.evrelor.client.activity.map.EvrelorMapActivity;
import com.evrelor.client.util.CountryFormatter;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTourTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        V1Users.reset();
    }

    @Test
    public void theTourListsTheCountrysTasksAndSendsToLogInForMore() throws Exception {
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        String here = Locale.getDefault().getCountry();
        // Two tasks lie in the device's country and one in Japan, and the tour shows only the
        // first two.
        V1Users.task(run, bob, 1, here, 48.857, 2.353, null);
        V1Users.task(run, bob, 2, here, 40.71, -74.0, bob);
        V1Users.task(run, bob, 3, "JP", 35.68, 139.69, null);

        Activity main = AppRun.start(new Intent(context, MainActivity.class));
        AppRun.until(() -> main.findViewById(R.id.splash_panel_button).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.splash_take_a_tour_button).performClick();
        Intent toTour = shadowOf(main).getNextStartedActivity();
        Activity tour = AppRun.start(toTour);
        AppRun.until(() -> !HomeTourActivity.listLoading);
        assertEquals(2, HomeTaskListTest.rows(tour, R.id.home_task_list_layout));
        assertEquals(1, ((SeekBar) tour.findViewById(R.id.home_task_list_filter_dist_seek_bar)).getProgress());
        assertEquals(CountryFormatter.getCountryName(context, here),
                ((TextView) tour.findViewById(R.id.home_task_list_filter_dist_country_text_view)).getText().toString());
        // The state checkbox cuts the list to a single task.
        tour.findViewById(R.id.home_filter_bar_state_checkbox).performClick();
        AppRun.until(() -> !HomeTourActivity.listLoading);
        assertEquals(1, HomeTaskListTest.rows(tour, R.id.home_task_list_layout));

        tour.findViewById(R.id.action_bar_home_map_mode).performClick();
        assertEquals(EvrelorMapActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        ListView list = (ListView) ((ViewGroup) tour.findViewById(R.id.home_task_list_layout)).getChildAt(0);
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping a row in the tour asks the user to connect instead of opening the task.
        assertEquals(tour.getString(R.string.take_tour_dialog_info_be_connect), message());
        ok();
        assertTrue(tour.isFinishing());
        // The tour's result code is passed back to main as the answer to the intent main started,
        // and main then opens the log-in screen.
        shadowOf(main).receiveResult(toTour, shadowOf(tour).getResultCode(), null);
        assertEquals(LogInActivity.class, AppRun.next(main).getClass());
    }

    @Test
    public void backFromTheTourStaysOnTheMainScreen() throws Exception {
        Activity tour = AppRun.start(new Intent(context, HomeTourActivity.class));
        tour.onBackPressed();
        // Leaving by back ends the tour with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tour).getResultCode());
    }
}
