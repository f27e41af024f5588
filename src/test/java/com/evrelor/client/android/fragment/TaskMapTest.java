/*
 * Checks the MAP page of MainActivity: which seeded tasks become markers, what their info windows
 * show, where a click leads, reloads on ACTION_MAP_REFRESH, and the action bar's address search.
 * Through the class's @Config, the KnownPlaces shadow replaces Geocoder, so only the name Lyon
 * resolves and the search result is fixed. The tests read the GoogleMap from the MapFragment and
 * find markers by title: titles lists them in marker order, and marker picks one by title. A user
 * position in Paris is stored before the page opens, and only the Paris tasks are expected as
 * markers.
 */
package com.evrelor.client.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.AppState;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.MainScreenTest;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.stub.server.State;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The task map: markers of the visible region, info windows, address search, refresh on broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskMapTest.KnownPlaces.class)
public class TaskMapTest {

    @Rule
    public AppRun run = new AppRun();

    /** The device's geocoder, knowing one place. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.equals("Lyon")) {
                Address lyon = new Address(Locale.FRANCE);
                lyon.setLatitude(45.7640);
                lyon.setLongitude(4.8357);
                found.add(lyon);
            }
            return found;
        }
    }

    @Rule
    public AppState state = new AppState();

    /**
     * The list keeps getMarkers order, so comparing it against "[Fix shelf, Old style]" also
     * checks the order of the markers.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        // indexOf gives -1 for an unknown title, and get(-1) throws, so a missing marker fails the
        // test.
        return map.getMarkers().get(titles(map).indexOf(title));
    }

    @Test
    public void markersOfTheVisibleRegionOpenTheirTask() throws Exception {
        State state = run.server.getState();
        State.User owner = state.addUser("evrelor.own", null, "Owner", "Map", "own", "FR");
        State.Task shelf = state.addTask(owner, "Fix shelf", "In the kitchen", 1, 48.8570, 2.3530, 30f);
        // A type of 1 is what the later steps rely on: no price in its info window, and a click
        // that leads to pre-home.
        state.addTask(owner, "Old style", "A former kind of task", 2, 48.8560, 2.3510, 0f).type = 1;
        state.addTask(owner, "In Lyon", "Far away", 1, 45.7640, 4.8357, 10f);
        // a record the app cannot read: it is left out, with nothing after it
        state.addTask(owner, "No category", "Unreadable", 1, 48.8565, 2.3520, 5f).categoryId = null;
        MainScreenTest.signIn(run, "maps@example.com", true);
        Location paris = new Location("test");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        Preferences.recordUserLocalization(RuntimeEnvironment.getApplication(), paris);

        MainActivity main = MainScreenTest.main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.MAP));
        GoogleMap map = ((MapFragment) MainScreenTest.page(main)).getMap();
        // Two markers, not four: the Lyon task is not shown, and the task with a null category is
        // dropped.
        AppRun.until(() -> map.getMarkers().size() == 2);
        assertEquals("[Fix shelf, Old style]", titles(map).toString());

        // the info window tells the task and its price (a need only)
        View shelfWindow = map.showInfoWindow(marker(map, "Fix shelf"));
        // The description is shown wrapped in double quotes, and the price with a euro sign.
        assertEquals("\"In the kitchen\"", ((TextView) shelfWindow.findViewById(R.id.map_item_task_description)).getText().toString());
        assertEquals("30€", ((TextView) shelfWindow.findViewById(R.id.map_item_task_price)).getText().toString());
        View oldWindow = map.showInfoWindow(marker(map, "Old style"));
        assertEquals("", ((TextView) oldWindow.findViewById(R.id.map_item_task_price)).getText().toString());
        // The click hands the full task to TaskDetailsActivity as a serializable extra, whose
        // title identifies it.
        map.clickInfoWindow(marker(map, "Fix shelf"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Fix shelf", ((V2EvrelorTask) details.getSerializableExtra(TaskDetailsActivity.INTENT_TASK_OBJECT)).getTitle());

        // the task deactivated from its details: the map reloads without it, then with it again
        shelf.actived = false;
        // Flipping actived on the server's task and sending ACTION_MAP_REFRESH is enough for the
        // map to reload; the markers drop to "[Old style]", then return to two once the task is
        // reactivated.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Broadcast.ACTION_MAP_REFRESH));
        AppRun.until(() -> titles(map).toString().equals("[Old style]"));
        shelf.actived = true;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Broadcast.ACTION_MAP_REFRESH));
        AppRun.until(() -> map.getMarkers().size() == 2);

        // the former kind of task leads to pre-home
        map.clickInfoWindow(marker(map, "Old style"));
        AppRun.until(() -> MainScreenTest.page(main) instanceof PreHomeFragment);
    }

    @Test
    public void anAddressSearchMovesTheMap() throws Exception {
        State state = run.server.getState();
        State.User owner = state.addUser("evrelor.own", null, "Owner", "Map", "own", "FR");
        state.addTask(owner, "In Lyon", "Far away", 1, 45.7645, 4.8360, 10f);
        MainScreenTest.signIn(run, "maps@example.com", true);
        MainActivity main = MainScreenTest.main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE_TO_OPEN, MainActivity.MainFragmentPage.MAP));
        GoogleMap map = ((MapFragment) MainScreenTest.page(main)).getMap();
        // the action bar's menu, as the activity and the page make it
        Menu menu = new MenuBuilder(main);
        // No real action bar inflates the menu here, so the activity's callbacks are run on a
        // MenuBuilder. The search item must be visible after both callbacks, as they would run
        // before the menu shows.
        main.onCreateOptionsMenu(menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // The second argument submits the query. An unknown name shows the not-found toast; Lyon
        // then resolves through KnownPlaces, and the map zooms to 13 with the one nearby task as
        // its marker.
        search.setQuery("Nowhere at all", true);
        AppRun.until(() -> "Place not found.".equals(ShadowToast.getTextOfLatestToast()));
        search.setQuery("Lyon", true);
        AppRun.until(() -> map.getMarkers().size() == 1);
        assertEquals(13f, map.getCameraPosition().zoom, 0);
        // The target is compared with the geocoded latitude 45.7640 rather than the task's
        // 45.7645, so the camera goes to the address found and not to the task.
        assertTrue(Math.abs(map.getCameraPosition().target.latitude - 45.7640) < 1e-6);
    }
}
