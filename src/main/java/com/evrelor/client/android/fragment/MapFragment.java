/*
 * Shows a Google map of tasks in the visible area and lets the user search a place by name. Camera
 * moves are debounced through mHandler, which runs MapSearchItemTask to fetch the tasks in the
 * visible region from the server, parse the bracketed text reply into MapTaskItem objects and add
 * one marker per task id not yet shown. Two maps keyed by marker id are shared by the marker code,
 * the info window adapter and the info window click listener, and are cleared whenever the markers
 * are rebuilt. A local broadcast triggers that rebuild, and the action bar search box posts a
 * geocoding request through the same handler. onViewCreated requests the map asynchronously;
 * onMapReady installs the listeners and centers on the stored user position.
 */
package com.evrelor.client.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.broadcast.Broadcast;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.mime.TypedInput;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private static final String LOG_TAG = MapFragment.class.getSimpleName();

    /**
     * Handler codes: one runs a task search of the visible region, the other geocodes the searched
     * text.
     */
    private static final int MESS_CALL_MAP_SEARCH_ITEM = 1;
    private static final int MESS_CALL_SEARCH_POSITION = 2;

    /**
     * Built in onCreate and used from the background thread of MapSearchItemTask.
     */
    private EvrelorGae.GaeServer mGaeServer;

    /**
     * Null when no stored location with two values exists; the camera is then left where the map
     * starts.
     */
    private LatLng mMyPosition;
    /**
     * Both maps share marker ids as keys and are filled together in
     * MapSearchItemTask.onPostExecute; this one is also searched by value so a task id already on
     * the map gets no second marker.
     */
    private final Map<String, Long> mMarkerIdTaskIdMap = new HashMap<String, Long>();
    private final Map<String, MapTaskItem> mMarkerIdMapTaskItemMap = new HashMap<String, MapTaskItem>();

    private final GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Each camera change cancels the pending search and schedules a new one 300 ms later,
            // so only the final position of a pan sends a request. arg1 is the number of attempts
            // left, here 3.
            mHandler.removeMessages(MESS_CALL_MAP_SEARCH_ITEM);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESS_CALL_MAP_SEARCH_ITEM, 3, 0), 300L);
        }
    };

    /** A task was deactivated or reactivated: the markers of the view are made again. */
    private final BroadcastReceiver mMapRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The markers and both maps are emptied together so the duplicate check starts fresh;
            // the camera listener is then called by hand to search the current region again.
            getMap().clear();
            mMarkerIdTaskIdMap.clear();
            mMarkerIdMapTaskItemMap.clear();
            mOnCameraChangeListener.onCameraChange(getMap().getCameraPosition());
        }
    };

    private final GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Clicks arriving after the fragment has left its activity are ignored.
            if (getActivity() != null) {
                if (mMarkerIdTaskIdMap.containsKey(marker.getId())) {
                    // The item is read from the second map after the key check on the first, which
                    // relies on both maps holding the same keys.
                    final MapTaskItem item = mMarkerIdMapTaskItemMap.get(marker.getId());
                    // A type 0 item becomes a V2EvrelorTask holding only the fields the map reply
                    // carries and is opened in TaskDetailsActivity; a type 1 item sends
                    // MainActivity to the PRE_HOME page; other types do nothing.
                    if (item.type == 0) {
                        V2EvrelorTask task = new V2EvrelorTask();
                        task.setId(item.id);
                        task.setOwnerUserId(item.ownerUserId);
                        task.setOwnerShortName(item.ownerShortname);
                        task.setTitle(item.title);
                        task.setDescription(item.description);
                        task.setCategoryId(item.categoryId);
                        task.setType(item.type);

                        TaskDetailsActivity.startActivity(getActivity(), task);
                        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_Open, FlurryUtils.ScreenKey.Map);
                    }
                    if (item.type == 1) {
                        ((MainActivity) getActivity()).loadPage(MainActivity.MainFragmentPage.PRE_HOME);
                    }
                }
            }
        }
    };

    private final GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default info window frame and has the map ask
            // getInfoContents for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = null;
            // When the fragment is not added, null is returned and the map uses its default
            // contents.
            if (isAdded()) {
                v = getActivity().getLayoutInflater().inflate(R.layout.map_item_content_view, null);
                // A marker without a stored item leaves the inflated layout unfilled.
                if (mMarkerIdMapTaskItemMap.containsKey(marker.getId())) {
                    MapTaskItem item = mMarkerIdMapTaskItemMap.get(marker.getId());
                    ((TextView) v.findViewById(R.id.map_item_task_title)).setText(item.title);
                    ((TextView) v.findViewById(R.id.map_item_task_description)).setText("\"" + item.description + "\"");
                    ((ImageView) v.findViewById(R.id.map_item_task_category)).setImageDrawable(CategoryDatastore.with(getActivity().getApplicationContext()).getSmallIcon(item.categoryId));
                    // Only type 0 items have a parsed price; for others the price view keeps what
                    // the layout gives it.
                    if (item.type == 0) {
                        ((TextView) v.findViewById(R.id.map_item_task_price)).setText(item.price);
                    }
                }
            }
            return v;
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESS_CALL_MAP_SEARCH_ITEM:
                    // Any exception while reading the visible region or starting the task posts a
                    // retry 300 ms later. Trace with arg1 = 3: retries carry 2 and then 1, and a
                    // failure at 1 gives 0 and stops, so at most three attempts are made.
                    try {
                        new MapSearchItemTask().execute(getMap().getProjection().getVisibleRegion());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when searching map item (retry countdown: " + msg.arg1 + ")", e);
                        int restRetry = msg.arg1 - 1;
                        if (restRetry > 0) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESS_CALL_MAP_SEARCH_ITEM, restRetry, 0), 300L);
                        }
                    }
                    break;
                case MESS_CALL_SEARCH_POSITION:
                    // Asks for one match in the background, then, on the main looper, centers on
                    // it at zoom 13, or tells the user nothing was found.
                    final Geocoder gc = new Geocoder(getActivity());
                    // The raw query text posted from onQueryTextSubmit.
                    final String searched = (String) msg.obj;
                    new AsyncTask<Void, Void, List<Address>>() {
                        @Override
                        protected List<Address> doInBackground(Void... params) {
                            try {
                                return gc.getFromLocationName(searched, 1);
                            } catch (Exception e) {
                                Log.w(LOG_TAG, "Error when searching address from address.", e);
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(List<Address> lst) {
                            // A geocoder error gives null and ends silently; only an empty result
                            // shows the failure toast. The isAdded check keeps a detached fragment
                            // from touching the map or activity.
                            if (lst == null || !isAdded()) {
                                return;
                            }
                            if (lst.size() > 0) {
                                Address a = lst.get(0);
                                CameraPosition position = new CameraPosition.Builder().target(new LatLng(a.getLatitude(), a.getLongitude())).zoom(13f).build();
                                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(position));
                            } else {
                                Toast.makeText(getActivity(), R.string.map_search_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The stored location is used only when it has exactly two values.
        double[] userLoc = Preferences.getUserLocalization(getActivity());
        if (userLoc != null && userLoc.length == 2) {
            // LatLng take in first latitude, then longitude
            mMyPosition = new LatLng(userLoc[0], userLoc[1]);
        }
        mGaeServer = EvrelorGae.build(getActivity()).getServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view itself comes from SupportMapFragment; this override only adjusts the action
        // bar and logs the display.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // action bar : hide application texts
        ActionBar supportActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        supportActionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
        supportActionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.GONE);

        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Map_Display);
        // FlurryAgent is called directly here rather than through FlurryUtils, so the enabled
        // check is made by hand.
        if (FlurryUtils.isEnabled(getActivity().getApplicationContext())) {
            FlurryAgent.onPageView();
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onMapReady runs later with the map. The marker maps are cleared so ids from an earlier
        // view cannot block new markers, and the receiver registered here is unregistered in
        // onDestroyView.
        getMapAsync(this);

        mMarkerIdTaskIdMap.clear();
        mMarkerIdMapTaskItemMap.clear();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMapRefreshReceiver, new IntentFilter(Broadcast.ACTION_MAP_REFRESH));
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super pairs with the registration in onViewCreated while
        // getActivity is still available.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMapRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(mOnCameraChangeListener);
        googleMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        googleMap.setInfoWindowAdapter(mInfoWindowAdapter);

        if (mMyPosition != null) {
            // Jumps to the stored position at zoom 10, then animates to zoom 13 over 2000 ms; the
            // resulting camera changes also trigger a debounced task search.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyPosition, 10f));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(13f), 2000, null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.hasVisibleItems()) {
            menu.findItem(R.id.action_open_map).setVisible(false);
            menu.findItem(R.id.action_clear_alerts).setVisible(false);

            final MenuItem searchItem = menu.findItem(R.id.action_search);
            // The search action is shown only while the navigation drawer is closed.
            if (!((MainActivity) getActivity()).isMenuDrawerOpen()) {
                searchItem.setVisible(true);

                final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                // The SearchView's inner views are looked up by their appcompat ids to make text
                // and hint white and to swap icons and backgrounds.
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                searchAutoComplete.setHintTextColor(getResources().getColor(R.color.evrelor_white));
                searchAutoComplete.setTextColor(getResources().getColor(R.color.evrelor_white));
                searchAutoComplete.setHint(R.string.map_search_hint);
                ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_ab_search_close);
                ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_ab_search);
                ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.ic_ab_search);
                searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.textfield_search_bg);
                searchView.findViewById(R.id.submit_area).setBackgroundResource(R.drawable.textfield_search_bg);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // hide keyboard when the search button is clicked
                        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                        // The query goes through mHandler so geocoding starts on the main looper;
                        // returning true tells SearchView the submit was handled.
                        mHandler.obtainMessage(MESS_CALL_SEARCH_POSITION, query).sendToTarget();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves typing to the default behavior; no search runs
                        // until submit.
                        return false;
                    }
                });
            } else {
                searchItem.setVisible(false);
            }
        }
    }

    /**
     * Runs one region query off the main thread and adds markers for its result on the main
     * thread.
     */
    private class MapSearchItemTask extends AsyncTask<VisibleRegion, Void, List<MapTaskItem>> {
        @Override
        protected List<MapTaskItem> doInBackground(VisibleRegion... params) {
            List<MapTaskItem> mapTaskItemData = null;
            try {
                VisibleRegion region = params[0];
                // The bounds passed are south and north latitude from nearLeft and farRight, then
                // west and east longitude.
                TypedInput typerInput = mGaeServer.mapTaskSearch(
                        region.nearLeft.latitude,
                        region.farRight.latitude,
                        region.nearLeft.longitude,
                        region.farRight.longitude
                ).getBody();

                // Lines are joined without separators, since items are delimited by brackets.
                BufferedReader reader = new BufferedReader(new InputStreamReader(typerInput.in()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                mapTaskItemData = parseMapTaskItemResult(builder.toString());
            } catch (Exception e) {
                android.util.Log.w(LOG_TAG, e);
                // cancel(false) makes AsyncTask skip onPostExecute, so the null result is never
                // iterated; no retry is made from here.
                this.cancel(false);
            }
            return mapTaskItemData;
        }

        @Override
        protected void onPostExecute(List<MapTaskItem> mapTaskItemData) {
            if (isAdded()) {
                for (MapTaskItem item : mapTaskItemData) {
                    // A task already on the map is skipped, so overlapping searches after small
                    // camera moves add no duplicate markers; containsValue scans every entry.
                    if (!mMarkerIdTaskIdMap.containsValue(new Long(item.id))) {
                        android.util.Log.d(LOG_TAG, "task : " + item.title + " - " + item.description);
                        Marker marker = getMap().addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locator))
                                .flat(false)
                                .position(new LatLng(item.latitude, item.longitude))
                                .title(item.title)
                                .snippet(item.description));
                        // Both maps get the same marker id key, which the info window code relies
                        // on.
                        mMarkerIdTaskIdMap.put(marker.getId(), item.id);
                        mMarkerIdMapTaskItemMap.put(marker.getId(), item);
                    }
                }
            }
        }

        private List<MapTaskItem> parseMapTaskItemResult(String searchResult) {
            List<MapTaskItem> mapTaskItemData = new ArrayList<MapTaskItem>();
            try {
                if ((searchResult != null) && (searchResult.length() > 0)) {
                    // Trace: "[1|...][2|...]" splits on "][", "[" and "]" into an empty first
                    // piece, which the trim check skips, and one piece per item. Each item's
                    // pipe-separated fields are id, latitude, longitude, title, description, type,
                    // category id, two price fields, owner user id and owner short name.
                    String[] items = searchResult.split("\\]\\[|\\[|\\]");
                    for (String item : items) {
                        if (item.trim().length() > 0) {
                            MapTaskItem mapTaskItem = new MapTaskItem();
                            String[] params = item.split("\\|");
                            mapTaskItem.id = Long.parseLong(params[0]);
                            mapTaskItem.latitude = Double.parseDouble(params[1]);
                            mapTaskItem.longitude = Double.parseDouble(params[2]);
                            mapTaskItem.title = params[3];
                            mapTaskItem.description = params[4];
                            mapTaskItem.type = Integer.parseInt(params[5]);
                            mapTaskItem.categoryId = Integer.parseInt(params[6]);
                            // Price fields 7 and 8 are read only for type 0; every type still
                            // needs the owner fields at 9 and 10.
                            if (mapTaskItem.type == 0) {
                                mapTaskItem.price = FormatUtils.getPriceLabel(Float.parseFloat(params[7]), params[8]);
                            }
                            mapTaskItem.ownerUserId = Long.parseLong(params[9]);
                            mapTaskItem.ownerShortname = params[10];
                            mapTaskItemData.add(mapTaskItem);
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed field stops parsing at that item, and the items parsed before it are
                // still returned.
                android.util.Log.w(LOG_TAG, "Error in parsing mapItemData result  : ", e);
            }
            return mapTaskItemData;
        }
    }

    /**
     * Holder for one parsed map entry; price stays null unless type is 0.
     */
    public class MapTaskItem {
        public long id;
        public double latitude;
        public double longitude;
        public String title;
        public String description;
        public int type;
        public int categoryId;
        public String price;
        public long ownerUserId;
        public String ownerShortname;
    }
}
