/*
 * Drives the task map from the signed-in home screen and from the tour screen against the stub
 * server. Ann is signed in and her location is recorded in Paris. Bob owns three tasks: one free
 * near Paris, one near Paris taken by Ann, and one in Lyon. The shown() helper reads the task list
 * the map activity publishes in a static field, then clears it. The tap() helper touches a task's
 * marker on the projected map. Each test checks which task ids are loaded after a filter, a
 * recentre or a localize action, and checks what a tap does on each screen.
 */
package com.evrelor.client.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.activity.home.HomeTourActivity;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.stub.server.State;
import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MapTasksTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();
    private State.User ann;
    /**
     * Tasks seeded in the stub server; their ids are compared with the ids the map loads.
     */
    private State.Task free, taken, lyon;

    @Before
    public void seed() throws Exception {
        V1Users.reset();
        ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        Location paris = new Location("test");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // The recorded Paris location is where the map opens and where the localize button returns
        // it.
        Preferences.recordUserLocalization(context, paris);
        State.User bob = V1Users.seed(run, "bob@example.org", "secret", "Bob", "Jones");
        free = V1Users.task(run, bob, 1, "FR", 48.87, 2.33, null);
        taken = V1Users.task(run, bob, 2, "FR", 48.84, 2.38, ann);
        lyon = V1Users.task(run, bob, 3, "FR", 45.76, 4.83, null);
    }

    private static TreeSet<Long> shown() {
        // EvrelorMapActivity.tasks stays null until a load completes, so the wait ends only once a
        // fresh result is there.
        AppRun.until(() -> EvrelorMapActivity.tasks != null);
        TreeSet<Long> ids = new TreeSet<>();
        for (EvrelorTask task : EvrelorMapActivity.tasks) ids.add(task.getId());
        // Clearing the field means the next shown() call waits for the load caused by the next
        // action, not the previous one.
        EvrelorMapActivity.tasks = null;
        return ids;
    }

    private static void tap(double lat, double lng) {
        // Degrees are turned into the integer microdegrees GeoPoint expects, so 48.87 becomes
        // 48870000, and the projection maps that point to screen pixels.
        Point p = EvrelorMapActivity.mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), null);
        long now = SystemClock.uptimeMillis();
        // The down and up events are sent two pixels above the projected point, with the same
        // timestamp, so they count as one tap.
        EvrelorMapActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        EvrelorMapActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
    }

    @Test
    public void theConnectedMapShowsTheRegionsTasksAndOpensATappedOne() throws Exception {
        Activity home = AppRun.start(new Intent(context, HomeActivity.class));
        home.findViewById(R.id.action_bar_home_map_mode).performClick();
        Activity map = AppRun.next(home);
        // Lyon is about 400 km from the Paris centre, so only the two Paris tasks fall inside the
        // shown region.
        assertEquals(new TreeSet<>(java.util.Arrays.asList(free.id, taken.id)), shown());

        tap(48.87, 2.33);
        // The free task was seeded with 1 as its third argument, and the toast is expected to
        // start with the label of category 1.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                map.getString(com.evrelor.client.service.provider.CategoryProvider.getInstance(map).getCategories().get(1L).getLabelResId())));
        // In the connected map, a tap also starts the task details screen.
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());

        map.findViewById(R.id.map_filter_checkbox).performClick();
        // The filter checkbox removes the task already taken by Ann and keeps the free one.
        assertEquals(Collections.singleton(free.id), shown());

        EvrelorMapActivity.mapView.getController().setCenter(new GeoPoint(45760000, 4830000));
        // Recentring on Lyon (45760000 and 4830000 microdegrees) reloads the region, and the
        // filter is still on.
        assertEquals(Collections.singleton(lyon.id), shown());

        map.findViewById(R.id.map_localize_button).performClick();
        // Localize moves back to the recorded Paris location, and only the free task passes the
        // filter there.
        assertEquals(Collections.singleton(free.id), shown());
    }

    @Test
    public void theTourMapOnlyShowsTheTitleOfATappedTask() throws Exception {
        Activity tour = AppRun.start(new Intent(context, HomeTourActivity.class));
        tour.findViewById(R.id.action_bar_home_map_mode).performClick();
        Activity map = AppRun.next(tour);
        // The tour screen hides the localize button but still loads both Paris tasks.
        assertEquals(View.GONE, map.findViewById(R.id.map_localize_button).getVisibility());
        assertEquals(2, shown().size());
        tap(48.84, 2.38);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // A tap in the tour map shows a toast and starts no other screen.
        assertNull(shadowOf(map).getNextStartedActivity());

        ((EditText) map.findViewById(R.id.map_search_edit_text)).setText("Nowhere");
        map.findViewById(R.id.map_search_button).performClick();
        // A search for an unknown place ends with the not-found toast. The wait is needed because
        // the search does not finish at once.
        AppRun.until(() -> map.getString(R.string.map_search_not_found_label).equals(ShadowToast.getTextOfLatestToast()));
    }
}
