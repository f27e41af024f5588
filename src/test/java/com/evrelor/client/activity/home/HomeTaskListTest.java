/*
 * Runs the logged-in home list against the rule's server. Each test seeds Ann with a stored
 * session and a recorded location in Paris, starts home, and waits on the static listLoading flag
 * before counting rows. Filters, ordering, refresh and paging are driven through their views or
 * the list's scroll listener, and the row count from the adapter is the check. The last test
 * follows the action buttons to the screens they start, including the need button's checks on the
 * mail and on pending feedback.
 */
package com.evrelor.client.activity.home;

import static com.evrelor.client.activity.V1Screens.message;
import static com.evrelor.client.activity.V1Screens.ok;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.view.ViewGroup;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.map.EvrelorMapActivity;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.settings.SettingsActivity;
import com.evrelor.client.activity.settings.myTasks.MyTasksActivity;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.activity.task.TaskNewActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.resource.ClientResource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTaskListTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();
    private State.User ann;

    @Before
    public void seed() throws Exception {
        V1Users.reset();
        ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        Location paris = new Location("test");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // The distance filter measures from this recorded location.
        Preferences.recordUserLocalization(context, paris);
    }

    /**
     * The list is the container's first child. Counting the wrapped adapter leaves header and
     * footer views out. The tour test uses this too.
     */
    static int rows(Activity activity, int containerId) {
        ListView list = (ListView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Gives a load that was wrongly started the time to show. */
    private static void settle() throws InterruptedException {
        // Sleeps and then runs pending main-thread work, so a load that should not have started
        // would have changed the row count by the time it is read.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Polls the static flag until home reports that no list load is running.
     */
    private static void waitLoaded() {
        AppRun.until(() -> !HomeActivity.listLoading);
    }

    @Test
    public void theListFollowsDistanceAvailabilityAndRefresh() throws Exception {
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        String here = Locale.getDefault().getCountry();
        // This task is near the recorded location and in the device's country, so it passes the
        // starting distance setting.
        V1Users.task(run, bob, 1, here, 48.857, 2.353, null);
        // Same country but far away, so it appears only once the filter widens to the country.
        V1Users.task(run, bob, 2, here, 40.71, -74.0, null);
        // Another country, so it appears only at the widest distance.
        V1Users.task(run, bob, 3, "JP", 35.68, 139.69, ann);

        Activity home = AppRun.start(new Intent(context, HomeActivity.class));
        waitLoaded();
        assertEquals(1, rows(home, R.id.home_task_list_layout));
        SeekBar distance = home.findViewById(R.id.home_task_list_filter_dist_seek_bar);
        home.findViewById(R.id.home_task_list_filter_dist_country_text_view).performClick();
        waitLoaded();
        // Choosing the country adds the far task in the same country.
        assertEquals(2, rows(home, R.id.home_task_list_layout));
        distance.setProgress(2);
        waitLoaded();
        // Progress 2 widens the filter past the country, adding the task in Japan.
        assertEquals(3, rows(home, R.id.home_task_list_layout));
        home.findViewById(R.id.home_filter_bar_state_checkbox).performClick();
        waitLoaded();
        // The state checkbox removes one task, leaving two.
        assertEquals(2, rows(home, R.id.home_task_list_layout));
        home.findViewById(R.id.home_task_list_order_nearby).performClick();
        waitLoaded();
        V1Users.task(run, bob, 4, here, 48.86, 2.35, null);
        home.findViewById(R.id.home_filter_bar_refresh).performClick();
        waitLoaded();
        // The refresh picks up the task added after the last load.
        assertEquals(3, rows(home, R.id.home_task_list_layout));

        ListView list = (ListView) ((ViewGroup) home.findViewById(R.id.home_task_list_layout)).getChildAt(0);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(TaskDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Exactly one alarm is scheduled by this point.
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilAShortPageEndsTheList() throws Exception {
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        String here = Locale.getDefault().getCountry();
        // Twenty-five tasks fill one page of 20 and a short page of 5.
        for (int i = 0; i < 25; i++) V1Users.task(run, bob, 1, here, 48.857, 2.353, null);
        Activity home = AppRun.start(new Intent(context, HomeActivity.class));
        waitLoaded();
        assertEquals(20, rows(home, R.id.home_task_list_layout));

        ListView list = (ListView) ((ViewGroup) home.findViewById(R.id.home_task_list_layout)).getChildAt(0);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible 0 plus 10 visible is 10, short of the total of 21, so no page loads.
        scroll.onScroll(list, 0, 10, 21);
        settle();
        assertEquals(20, rows(home, R.id.home_task_list_layout));
        // 11 plus 10 reaches the total of 21, so the next page loads and brings the count to 25.
        scroll.onScroll(list, 11, 10, 21);
        AppRun.until(() -> rows(home, R.id.home_task_list_layout) == 25);

        // The page of 5 was the last one: later tasks come only with a reload.
        for (int i = 0; i < 5; i++) V1Users.task(run, bob, 1, here, 48.857, 2.353, null);
        // 16 plus 10 reaches the total of 26, yet no further load follows.
        scroll.onScroll(list, 16, 10, 26);
        settle();
        assertEquals(25, rows(home, R.id.home_task_list_layout));
    }

    @Test
    public void needIsBlockedUntilTheMailIsCheckedAndTheOtherButtonsOpenTheirScreens() throws Exception {
        // Clearing the flag on the state's user makes the need button ask for a mail check first.
        ann.mailCheck = false;
        Activity home = AppRun.start(new Intent(context, HomeActivity.class));
        waitLoaded();
        home.findViewById(R.id.home_need_button).performClick();
        assertEquals(home.getString(R.string.home_dialog_alert_need_check_mail), message());
        ok();
        // Dismissing the alert opens the profile.
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ann.mailCheck = true;
        V1Users.reset();
        home = AppRun.start(new Intent(context, HomeActivity.class));
        waitLoaded();
        home.findViewById(R.id.home_need_button).performClick();
        assertEquals(TaskNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        State.Task moving = V1Users.task(run, ann, 1, "FR", 48.85, 2.35, bob);
        // Marking Ann's task done through the REST interface makes the need button ask for
        // feedback before it opens the user's tasks.
        new ClientResource(UrlBuilder.build(IEvrelorTaskDone.class)).wrap(IEvrelorTaskDone.class).done(moving.id);
        home.findViewById(R.id.home_need_button).performClick();
        assertEquals(home.getString(R.string.home_dialog_alert_need_feedback), message());
        ok();
        assertEquals(MyTasksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_my_hand_button).performClick();
        assertEquals(MyTasksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.action_bar_home_map_mode).performClick();
        assertEquals(EvrelorMapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.action_bar_home_preferences).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
