/*
 * Shows tasks as markers on a Google map, in a tour mode or a connected mode that a static
 * launcher picks before the activity starts. onCreate wires the action bar, search field, filter
 * checkbox and map view, and composes the marker bitmaps once. It shows the localize button only
 * outside tour mode. When the visible region changes, the viewport is stored in static fields and
 * a search starts under an input lock with a loading dialog; refreshMarkers then draws one marker
 * per task from the static tasks list, picking the bitmap and layer from filterEnabled, the task
 * status and its category type. Most state is static, so it is shared across instances and
 * reachable from other classes in this package.
 */
package com.evrelor.client.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.evrelor.client.R;
import com.evrelor.client.activity.task.TaskDetailsActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorCategory;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.helper.TaskDurationFormatter;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.webservice.utils.BitmapUtils;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.map.PoiItem;
import com.priretec.fwk.ui.map.PoiMapView;
import com.priretec.fwk.ui.map.listener.OnDisplayChangeListener;
import com.priretec.fwk.ui.map.listener.OnPoiTapListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map that displays tasks<br>
 * This activity is based upon the {@link MapActivity} which allow to use the google map service
 */
public class EvrelorMapActivity extends MapActivity implements View.OnClickListener, ActionBarListener,
      OnDisplayChangeListener, OnPoiTapListener {

   //------------STATIC FIELD--------------//

   private static MapMode mode = MapMode.TAKE_A_TOUR;

   // -----------INPUT STATE------------//

   private boolean inputLocked = false;

   //------------HOLDING FIELD--------------//

   private static TreeMap<Long, EvrelorCategory> categoryMap;
   
   /**
    * Set only by launchConnected; package-private and static, so other classes in this package can
    * read it.
    */
   static EvrelorUser user = null;

   /**
    * Assigned in onCreate; onClick reads it to hide the keyboard and to check the query text.
    */
   static EditText searchEditText = null;

   /**
    * Static reference to the map built in setupMap; each new activity instance replaces it.
    */
   static PoiMapView mapView = null;

   /**
    * Container that setupMap inserts the map view into at index 0.
    */
   private ViewGroup mapLayout = null;

   /**
    * When true, refreshMarkers draws every task on the first layer with the status-1 bitmaps,
    * whatever its status; nothing in this class changes it after initialization.
    */
   static Boolean filterEnabled = false;

   /**
    * Viewport center and spans, written by onDisplayChanged just before each search request; null
    * until the map first reports its display.
    */
   static Float centerLatitude = null;

   static Float centerLongitude = null;

   static Float latitudeSpan = null;

   static Float longitudeSpan = null;

   /**
    * Tasks to draw, reset to null in onCreate; refreshMarkers draws nothing while it is null or
    * empty.
    */
   static List<EvrelorTask> tasks = null;

   //------------RESOURCE FIELD--------------//

   private static Map<Integer, Map<Integer, Bitmap>> markerBitmaps = null;

   //------------TOOL FIELD--------------//

   private static SimpleDateFormat dateFormat = null;

   /**
    * Opens the map for a connected user
    */
   public static void launchConnected(final Activity activity, final EvrelorUser user,
         final TreeMap<Long, EvrelorCategory> categories) {
      // The intent carries no extras: the mode, categories and user travel through static fields,
      // so they must be set before the activity is created.
      Intent intent = new Intent(activity.getApplicationContext(), EvrelorMapActivity.class);
      mode = MapMode.CONNECTED;
      categoryMap = categories;
      EvrelorMapActivity.user = user;
      // Request code 600 lets the caller recognise this activity's result in onActivityResult.
      activity.startActivityForResult(intent, 600);
   }

   /**
    * Opens the map in tour mode
    */
   public static void launchTour(final Activity activity, final TreeMap<Long, EvrelorCategory> categories) {
      Intent intent = new Intent(activity.getApplicationContext(), EvrelorMapActivity.class);
      mode = MapMode.TAKE_A_TOUR;
      categoryMap = categories;
      // Uses the same request code as launchConnected, so the caller cannot tell the two modes
      // apart by code.
      activity.startActivityForResult(intent, 600);
   }

   private void setupMap(final ViewGroup layout) {
      // A new map view is built for each activity instance and stored in the static mapView field;
      // the second argument comes from a string resource.
      mapView = new PoiMapView(layout.getContext(), getString(R.string.clu_key));

      // zoom controls
      mapView.setBuiltInZoomControls(true);

      // user location marker
      mapView.setMoveOnUserPosition(true);
      mapView.setUserDrawableResourceId(R.drawable.ic_marker_map_user);

      // Seeds the map with the position from currentLocation, which depends on the launch mode.
      mapView.onLocationChanged(currentLocation());

      // The first, second and third drawables back the three layers that refreshMarkers fills
      // through addPoi, addSecondPoi and addThirdPoi.
      mapView.setPoiDrawableResourceId(R.drawable.ic_map_poi_avai);
      mapView.setPoiSecondDrawableResourceId(R.drawable.ic_map_poi_inpr);
      mapView.setPoiThirdDrawableResourceId(R.drawable.ic_map_poi_done);
      mapView.setPoiOnTapPopup(true);
      mapView.setPoiDrawWithShadow(true);

      // This activity receives viewport changes, which start searches, and marker taps.
      mapView.setChangeDisplayListener(this);
      mapView.setOnPoiTapListener(this);
      mapView.setSatellite(false);

      // order is important for z-axis ordering
      layout.addView(mapView, 0);
   }

   /**
    * Tour mode uses the service's default location and connected mode the last known fix; any
    * other mode gives null.
    */
   private Location currentLocation() {
      if (mode == MapMode.TAKE_A_TOUR) {
         return LocationService.getDefaultLocation(getApplicationContext());
      }
      if (mode == MapMode.CONNECTED) {
         return LocationService.getLastKnownLocation(getApplicationContext());
      }
      return null;
   }

   /**
    * Refresh the markers on the map according to the {@code filterEnabled} and {@code tasks} field
    */
   final void refreshMarkers() {
      // All markers are removed first, so each call rebuilds the whole set from tasks instead of
      // adding to it.
      mapView.clearPois();
      if (tasks != null && tasks.size() > 0) {

         EvrelorCategory current;
         String title;
         for (EvrelorTask task : tasks) {
            // Tasks without a category id, or whose id is not in categoryMap, are skipped and get
            // no marker.
            if (categoryMap != null && task.getCategoryId() != null) {
               current = categoryMap.get(task.getCategoryId());
               if (current != null) {
                  
                  // The popup text has three lines: the category label; the price rendered from
                  // HTML, then the formatted duration; and the execution date in the map date
                  // pattern, which onCreate must already have set up.
                  title = new StringBuilder(getString(current.getLabelResId())).append("\n")
                        .append(Html.fromHtml(task.getPriceDisplay())).append(" - ")
                        .append(TaskDurationFormatter.getInstance(getApplicationContext())
                              .format(task.getLenghtExecMinute()))
                        .append("\n").append(dateFormat.format(task.getTimeExecDate())).toString();
                  
                  // Example: with the filter on, a status-3 task of type 5 still gets
                  // markerBitmaps.get(1).get(5) on the first layer.
                  if (filterEnabled) {
                     // filter enabled: every task uses the first state markers
                     mapView.addPoi(new Float(task.getLocLatitude()), new Float(task.getLocLongitude()), task.getId(),
                           title, markerBitmaps.get(1).get(current.getTypeId()), null);
                  } else {
                     // marker depends on the task status
                     switch (task.getStatusId()) {
                        // The status picks both the bitmap set and the layer: a status-2 task of
                        // type 5 uses markerBitmaps.get(2).get(5) through addSecondPoi. The inner
                        // maps only have keys 1 to 8, so any other type id gives a null bitmap.
                        case 1:
                           mapView.addPoi(new Float(task.getLocLatitude()), new Float(task.getLocLongitude()),
                                 task.getId(), title, markerBitmaps.get(
                                       Integer.valueOf(task.getStatusId())).get(current.getTypeId()), null);
                           break;
                        case 2:
                           mapView.addSecondPoi(new Float(task.getLocLatitude()), new Float(task.getLocLongitude()),
                                 task.getId(), title, markerBitmaps.get(
                                       Integer.valueOf(task.getStatusId())).get(current.getTypeId()), null);
                           break;
                        case 3:
                           mapView.addThirdPoi(new Float(task.getLocLatitude()), new Float(task.getLocLongitude()),
                                 task.getId(), title, markerBitmaps.get(
                                       Integer.valueOf(task.getStatusId())).get(current.getTypeId()), null);
                           break;
                        // Tasks with any other status are not drawn.
                        default:
                           break;
                     }
                  }
               }
            }
         }
      }
      // this forces a redraw
      mapView.postInvalidate();
   }

   /**
    * Launch the search
    */
   final void startSearch() {
      // While the lock is held, later requests are dropped, although onDisplayChanged has already
      // stored the new viewport.
      if (isInputEnabled()) {
         lockInput();

         // The activity is passed as both the context and the second argument; launch starts the
         // dialog task.
         LoadingDialogTask loadingDialogTask = new LoadingDialogTask(this, this, R.drawable.ic_spinner_evrelor);

         loadingDialogTask.launch();
      }
   }

   /**
    * Create and start the search thread
    */
   final void searchInBackground() {
      // Starts a new thread on each call and, unlike startSearch, takes no input lock.
      SearchThread thread = new SearchThread(this);
      thread.start();
   }

   /**
    * Compose map markers with task images and marker state images
    */
   private void loadMarkerBitmaps() {

      // The map is static and is only built while still null, so later activity instances reuse
      // the same bitmaps.
      if (markerBitmaps == null) {
         // The outer key is the task status (1 to 3) and the inner key the category type id (1 to
         // 8); each value merges a type icon with that status's marker image.
         markerBitmaps = new HashMap<Integer, Map<Integer, Bitmap>>();

         // Each state image is decoded once and shared by all eight merged bitmaps of its status.
         Bitmap markerState1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_state_avai);
         Bitmap markerState2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_state_inpr);
         Bitmap markerState3 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_state_done);

         Map<Integer, Bitmap> markers1 = new HashMap<Integer, Bitmap>();

         //stack Bitmap
         markers1.put(1, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_1),
               markerState1));
         markers1.put(2, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_2),
               markerState1));
         markers1.put(3, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_3),
               markerState1));
         markers1.put(4, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_4),
               markerState1));
         markers1.put(5, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_5),
               markerState1));
         markers1.put(6, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_6),
               markerState1));
         markers1.put(7, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_7),
               markerState1));
         markers1.put(8, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_8),
               markerState1));
         markerBitmaps.put(1, markers1);

         Map<Integer, Bitmap> markers2 = new HashMap<Integer, Bitmap>();

         markers2.put(1, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_1),
               markerState2));
         markers2.put(2, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_2),
               markerState2));
         markers2.put(3, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_3),
               markerState2));
         markers2.put(4, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_4),
               markerState2));
         markers2.put(5, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_5),
               markerState2));
         markers2.put(6, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_6),
               markerState2));
         markers2.put(7, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_7),
               markerState2));
         markers2.put(8, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_8),
               markerState2));
         markerBitmaps.put(2, markers2);

         Map<Integer, Bitmap> markers3 = new HashMap<Integer, Bitmap>();

         markers3.put(1, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_1),
               markerState3));
         markers3.put(2, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_2),
               markerState3));
         markers3.put(3, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_3),
               markerState3));
         markers3.put(4, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_4),
               markerState3));
         markers3.put(5, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_5),
               markerState3));
         markers3.put(6, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_6),
               markerState3));
         markers3.put(7, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_7),
               markerState3));
         markers3.put(8, BitmapUtils.mergeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lang_small_type_8),
               markerState3));
         markerBitmaps.put(3, markers3);

      }
   }
   
   

   //------------ACTION BAR CALLBACK--------------//

   @Override
   public void onActionBarHome() {
      // Home acts like back, so it is also ignored while input is locked.
      onBackPressed();
   }

   @Override
   public void onActionBarItemSelected(final Integer buttonId) {
      // While input is locked, the help button is ignored as well.
      if (isInputEnabled()) {
         switch (buttonId) {
            case R.id.action_bar_help:
               TutorialActivity.start(this, 1);
               break;
            default:
               break;
         }
      }
   }

   //------------MAP LISTENER CALLBACK--------------//

   @Override
   public void onActionBarTitleClick() {
   }

   /**
    * Called by the map view, which registered this activity in setupMap.
    */
   @Override
   public void onDisplayChanged(final Float latitude, final Float longitude, final Float latitudeSpan,
         final Float longitudeSpan) {
      // The viewport is stored even when startSearch then drops the request because input is
      // locked.
      EvrelorMapActivity.centerLatitude = latitude;
      EvrelorMapActivity.centerLongitude = longitude;
      EvrelorMapActivity.latitudeSpan = latitudeSpan;
      EvrelorMapActivity.longitudeSpan = longitudeSpan;
      startSearch();
   }

   @Override
   public boolean onPoiTap(final int which, final PoiItem markerCompact) {
      // Only connected mode opens task details; in tour mode the tap is still reported as handled
      // by returning true.
      if (mode == MapMode.CONNECTED){
         TaskDetailsActivity.start4(this, markerCompact.getId());
      }
      
      return true;
   }

   //------------GESTION INPUT STATE--------------//

   /**
    * To disabling every input
    */
   public void lockInput() {
      // Set by startSearch; while it is set, back, home, action bar items, button clicks and new
      // searches are ignored.
      inputLocked = true;
   }

   /**
    * To enabling every input
    */
   public void unlockInput() {
      // Clears the lock taken by startSearch, which otherwise stays set.
      inputLocked = false;
   }

   /**
    * Indicate if the input is enabled
    * @return {@code false} if input is locked
    */
   public boolean isInputEnabled() {
      return !inputLocked;
   }

   @Override
   protected boolean isRouteDisplayed() {
      // MapActivity requires this answer; the map draws no routes.
      return false;
   }

   //------------LIFE CYCLE EVENT--------------//

   @Override
   public void onBackPressed() {
      if (isInputEnabled()) {
         // Back closes the activity only when no search holds the input lock.
         finish();
      }
   }

   @Override
   public void onClick(final View view) {
      if (isInputEnabled()) {

         switch (view.getId()) {
            case R.id.map_search_button:
               // The keyboard is hidden before the text check, so it closes even when the query is
               // blank.
               InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

               // A query of only spaces, such as three blanks, trims to length 0 and starts no
               // search. This path calls searchInBackground directly, without the lock and loading
               // dialog that startSearch uses.
               if (searchEditText.getText().toString().trim().length() > 0) {
                  searchInBackground();
               }

               break;
            case R.id.map_localize_button:
               // Without a location fix the map does not move and a short toast is shown.
               if (LocationService.isAvailable()) {
                  mapView.moveTo(LocationService.getLastKnownLocation(getApplicationContext()), true);
               } else {
                  Toast.makeText(this, R.string.common_label_no_gps_position, Toast.LENGTH_SHORT).show();
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Most of the assignments here write static fields, so the newest instance's views and settings
    * replace those of any earlier one.
    */
   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_map);

      // no tasks loaded yet
      tasks = null;

      //params
      dateFormat = new SimpleDateFormat(getString(R.string.evrelor_date_pattern_map));

      // Action Bar
      ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.map_action_bar));
      // The manager is a singleton: the bar is set first, each later call configures that bar, and
      // refresh is called after all settings.
      ActionBarManager.getInstance().setListener(this);
      ActionBarManager.getInstance().setHomeEnabled(true);
      ActionBarManager.getInstance().setLogoVisible(false);
      ActionBarManager.getInstance().setTitle(getResources().getString(R.string.map_action_bar_label));
      // The help action's id matches the case handled in onActionBarItemSelected.
      ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");

      ActionBarManager.getInstance().refresh();

      // search
      searchEditText = (EditText) findViewById(R.id.map_search_edit_text);
      // Editor actions go to a separate listener that holds this activity.
      searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
      findViewById(R.id.map_search_button).setOnClickListener(this);

      // Map
      // compose marker assets (type icon + marker state)
      loadMarkerBitmaps();

      // map view
      mapLayout = (ViewGroup) findViewById(R.id.map_layout);
      // Marker bitmaps are composed just above, before the map and its display listener exist,
      // because refreshMarkers reads markerBitmaps.
      setupMap(mapLayout);

      // localize button
      // hidden in tour mode
      if (mode != MapMode.TAKE_A_TOUR) {
         // Outside tour mode the button gets this activity as its click listener; onClick then
         // moves the map to the last known location.
         findViewById(R.id.map_localize_button).setOnClickListener(this);
      } else {
         findViewById(R.id.map_localize_button).setVisibility(View.GONE);
      }

      // filter checkbox
      ((CheckBox) findViewById(R.id.map_filter_checkbox)).setOnCheckedChangeListener(new FilterCheckListener(this));
   }
}
