/*
 * Checks the public task list page of MainActivity against a stub server whose State the tests
 * seed with users and tasks. The default locale is set to France before each test and restored
 * after it, so distances format with a comma decimal, as in 392,3km. home opens the page and waits
 * for its layout. rows lays the list out so that its rows exist before AppRun.texts collects the
 * screen's strings, and pull fires the swipe-refresh listener directly. Sorting, the distance and
 * price columns, item clicks, refresh by pull or broadcast and the floating button are checked in
 * turn within one test.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.DistanceUtils;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/** The public task list: by country and stored position, pull to refresh, tap, back to pre-home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTaskListTest {

    @Rule
    public AppRun run = new AppRun();
    private final Locale mLocale = Locale.getDefault();
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Rule
    public AppState state = new AppState();

    @Before
    public void france() {
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void locale() {
        Locale.setDefault(mLocale);
    }

    /**
     * Static and package-visible so that other tests can reuse it. It waits until the list layout
     * is visible, so callers don't read rows while it is still hidden.
     */
    static MainActivity home() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.HOME_TASK_LIST);
        MainActivity main = MainScreenTest.main(intent);
        AppRun.until(() -> main.findViewById(R.id.home_task_list_layout).getVisibility() == View.VISIBLE);
        return main;
    }

    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // A zero measure and an explicit 1080 by 5000 layout make the ListView create child views
        // for the rows that fit. Without a layout it has no children, and the collected texts
        // would miss every row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return AppRun.texts(main);
    }

    /**
     * Each seeded task gets its own owner, whose handle is "evrelor." plus the title, e.g.
     * "evrelor.Paris tap". The country given to that owner is what the list filters on, as the
     * Berlin task shows.
     */
    private State.Task seed(State state, String country, String title, double lat, double lon, float price) {
        State.User owner = state.addUser("evrelor." + title, null, "Owner", "Of " + title, title, country);
        return state.addTask(owner, title, "Do " + title, 1, lat, lon, price);
    }

    @Test
    public void tasksOfTheCountryNearestFirstWithDistanceAndPrice() throws Exception {
        State state = run.server.getState();
        seed(state, "FR", "Lyon shelf", 45.76, 4.84, 40f);
        seed(state, "FR", "Paris tap", 48.86, 2.35, 25f);
        seed(state, "DE", "Berlin door", 52.52, 13.40, 30f);
        Location paris = new Location("test");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // A stored position makes the list sort by distance; the next test leaves it unset to get
        // the date order instead.
        Preferences.recordUserLocalization(mApp, paris);

        MainActivity main = home();
        List<String> texts = rows(main);
        assertFalse(texts.contains("Berlin door"));
        assertTrue(texts.indexOf("Paris tap") < texts.indexOf("Lyon shelf"));
        // Each row's strings follow its title in a fixed order, with the distance three places
        // after it and the price four after. Paris tap shows 411m from the stored point, and Lyon
        // shelf 392,3km with the French comma.
        assertEquals(texts.indexOf("Paris tap") + 3, texts.indexOf("411m"));
        assertEquals(texts.indexOf("Lyon shelf") + 3, texts.indexOf("392,3km"));
        assertEquals(texts.indexOf("Paris tap") + 4, texts.indexOf("25€"));

        // a row opens the task's details
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Child 0 is the nearest task, Paris tap, which the details intent must carry as its
        // serialized task.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Paris tap", ((V2EvrelorTask) details.getSerializableExtra(TaskDetailsActivity.INTENT_TASK_OBJECT)).getTitle());

        // a new task shows on pull to refresh
        seed(state, "FR", "Paris paint", 48.87, 2.36, 60f);
        // The reload may not have finished when pull returns, so AppRun.until polls the rows until
        // the new task appears.
        pull(main, R.id.swipe_refresh_layout);
        AppRun.until(() -> rows(main).contains("Paris paint"));
        // and one the user posts
        seed(state, "FR", "Paris move", 48.87, 2.36, 80f);
        // Sending ACTION_TASK_CREATED through the local broadcast manager is enough to make the
        // list reload; no pull is involved.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(Broadcast.ACTION_TASK_CREATED));
        AppRun.until(() -> rows(main).contains("Paris move"));

        // the button goes back to pre-home
        main.findViewById(R.id.home_task_list_floating_button).performClick();
        AppRun.until(() -> MainScreenTest.page(main) instanceof PreHomeFragment);
    }

    @Test
    public void withoutAStoredPositionTheNewestComeFirstWithoutDistance() throws Exception {
        State state = run.server.getState();
        // Backdating creationDate by 60000 ms makes Old task older although it is seeded first, so
        // the order reflects the date rather than insertion.
        seed(state, "FR", "Old task", 45.76, 4.84, 40f).creationDate -= 60000;
        seed(state, "FR", "New task", 48.86, 2.35, 25f);
        MainActivity main = home();
        List<String> texts = rows(main);
        assertTrue(texts.indexOf("New task") < texts.indexOf("Old task"));
        // No string may look like a distance, either ending in km or being digits followed by m.
        assertFalse(texts.stream().anyMatch(t -> t.endsWith("km") || t.matches("\\d+m")));
    }

    @Test
    public void distancesAreInMilesWhereTheCountryUsesThem() {
        // Up to 1000 m the distance stays in whole metres, and 1534 m becomes km with one decimal.
        // The expected value is built with String.format under the current French default, so its
        // decimal separator matches.
        assertEquals("352m", DistanceUtils.getDistanceFormated(mApp, 352f));
        assertEquals("1000m", DistanceUtils.getDistanceFormated(mApp, 1000f));
        assertEquals(String.format("%1$.1f", 1.5f) + "km", DistanceUtils.getDistanceFormated(mApp, 1534f));
        Locale.setDefault(Locale.US);
        // In the US locale 100 m shows as 328 ft and 500 m as 0.3 mi. The UK also uses miles, so
        // only the flag is checked there.
        assertEquals("328 ft", DistanceUtils.getDistanceFormated(mApp, 100f));
        assertEquals("0.3 mi", DistanceUtils.getDistanceFormated(mApp, 500f));
        Locale.setDefault(Locale.UK);
        assertTrue(DistanceUtils.isUsingMilesUnit(mApp));
    }

    /** A pull on the list, as the user's gesture reports it. */
    static void pull(MainActivity main, int id) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(id);
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field,
        // because the layout offers no getter for it. setRefreshing(true) first puts the layout in
        // the state a real gesture leaves it in. If the field were renamed, this would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
