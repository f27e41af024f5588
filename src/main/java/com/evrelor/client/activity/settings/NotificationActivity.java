/*
 * Edits the current user's notification settings: an on/off switch, a radius around a map point,
 * and either all categories or a chosen set. initAll wires the action bar and widgets, then, when
 * a current user exists, starts ConfigLoadTask. refreshFromConfig and refreshCategories copy the
 * loaded notifConfig and categories into the widgets. The map is display-only: each onMapChanged
 * either steps the zoom so the visible north-south span fits the radius, or draws the radar
 * overlay. Edits set the static changed flag, and leaving with unsaved changes asks through dialog
 * 341 whether to run ConfigSaveTask or to discard them.
 */
package com.evrelor.client.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.component.treeView.CategoryTreeView;
import com.evrelor.client.reslet.object.EvrelorCategory;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUserNotifConfig;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.location.LocationService;
import com.evrelor.client.android.utils.DistanceUtils;
import com.priretec.fwk.activity.base.BaseMapActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.map.CustomMapView;
import com.priretec.fwk.ui.map.listener.ChangeDisplayListener;
import com.priretec.fwk.utils.geo.GeoPointUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotificationActivity extends BaseMapActivity implements View.OnClickListener, ActionBarListener,
		ChangeDisplayListener {

	/**
	 * Starts the screen for a result with request code 340.
	 */
	public static void launch(Activity pActivity) {
		Intent vActivityIntent = new Intent(pActivity.getApplicationContext(), NotificationActivity.class);
		pActivity.startActivityForResult(vActivityIntent, 340);
	}
	
	//ATTRIBUTES
	static Boolean changed = false;
	/**
	 * Screen state lives in static fields, so each onCreate overwrites whatever the previous
	 * instance left behind.
	 */
	static EvrelorUser user;
	private CheckBox activeCheckBox;			static EvrelorUserNotifConfig notifConfig;
	static CustomMapView map = null;
		private ViewGroup mapLayout = null; 
		static Paint fillPaint;		static Paint strokePaint;
		static ImageView radarImageView = null;
	/**
	 * distanceValues and distanceLabels are index-aligned with the seek bar progress: progress i
	 * means radius distanceValues[i], shown as distanceLabels[i].
	 */
	static TextView distanceText;			static SeekBar distanceSeekBar; static int[] distanceValues; static String[] distanceLabels;
	CategoryTreeView categoryTree;			static CheckBox allCategoriesCheckBox;	ViewGroup categoriesLayout;
	/**
	 * Keyed by category id, so iteration runs in ascending id order, and that order is the order
	 * categories are added to the tree.
	 */
	static TreeMap<Long, EvrelorCategory> categories;
	
	//OVERRIDED
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		//View
		setContentView(R.layout.screen_notification);
		// Cleared here as well because the static flag would otherwise carry over from an earlier
		// visit to the screen.
		changed = false;
		//Code
		initAll();	
	}
	private void initAll() {
		// May be null; then loadConfig is skipped at the end of initAll and the widgets keep their
		// layout defaults.
		user = CurrentUserProvider.getInstance(this).getCurrentUser();
		//Action bar
		MyActionBar vActionBar = (MyActionBar) findViewById(R.id.notification_action_bar);
		ActionBarManager.getInstance().setActionBar(vActionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setHomeEnabled(true);
		ActionBarManager.getInstance().setMenuEnabled(false);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.notification_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();
		//Activity panel
		activeCheckBox = (CheckBox) findViewById(R.id.notification_active_check_box);
		activeCheckBox.setOnCheckedChangeListener(new ActiveCheckListener(this));
		findViewById(R.id.notification_active_check_box_label).setOnClickListener(this);
		//Radius panel
		mapLayout = (ViewGroup) findViewById(R.id.notification_map_layout);
		setupMap(mapLayout);
		findViewById(R.id.notification_map_localize_button).setOnClickListener(this);
		distanceSeekBar = (SeekBar) findViewById(R.id.notification_distance_seekbar);
			Drawable distanceSeekBarThumb = getResources().getDrawable(R.drawable.cmpt_seek_bar_thumb);
			// A Drawable's bounds start empty, so they are set to its intrinsic size before it
			// becomes the thumb.
			distanceSeekBarThumb.setBounds(0, 0, distanceSeekBarThumb.getIntrinsicWidth(), distanceSeekBarThumb.getIntrinsicHeight());
			distanceSeekBar.setThumb(distanceSeekBarThumb);
		distanceText = (TextView) findViewById(R.id.notification_distance_text_view);
			distanceValues = getResources().getIntArray(R.array.notification_seek_bar_distance_values);
			// Only the labels depend on the unit setting; the values come from the same array
			// either way.
			if (!DistanceUtils.isUsingMilesUnit(getApplicationContext()))
				distanceLabels = getResources().getStringArray(R.array.notification_seek_bar_distance_labels);
			else
				distanceLabels = getResources().getStringArray(R.array.notification_seek_bar_distance_miles_labels);
		distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekListener(this));
		//Categories panel
		allCategoriesCheckBox = (CheckBox) findViewById(R.id.notification_all_categories_check_box);
		allCategoriesCheckBox.setOnCheckedChangeListener(new AllCategoriesCheckListener(this));
		findViewById(R.id.notification_all_categories_check_box_label).setOnClickListener(this);
		categoriesLayout = (ViewGroup) findViewById(R.id.notification_choose_categories_layout);
		
		if (user != null)
			loadConfig();
	}
	
	//MAP
	private void setupMap(ViewGroup pMapLayout) {
		// The map is added at child index 0 below, so it draws behind the layout's other children.
		// It is non-clickable and has no zoom controls, so only this class moves it.
		map = new CustomMapView(pMapLayout.getContext(), getString(R.string.clu_key));
		map.setBuiltInZoomControls(false);
		map.setClickable(false);
		map.setShowUserPosition(false);
		map.setMoveOnUserPosition(false);
		map.setChangeDisplayListener(this);
		map.setSatellite(false);
		pMapLayout.addView(map, 0);
				
		//PAINTS
		radarImageView = (ImageView) findViewById(R.id.notification_map_radar_image_view);
			fillPaint = new Paint();
			fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
		// Copies fillPaint's anti-alias settings, then turns the copy into a 2-pixel outline in
		// the dark blue colour.
		strokePaint = new Paint(fillPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2f);
			strokePaint.setColor(getResources().getColor(R.color.evrelor_blue_dark));		
	}
	
	private void drawRadar(Float pDistance) {
		// Enables the drawing cache on the radar view, then posts the redraw for the given span to
		// the UI thread through RadarUpdater.
		radarImageView.setDrawingCacheEnabled(true);
		runOnUiThread(new RadarUpdater(this, pDistance));
	}
	//ASYNC
		private void loadConfig() {
			// Sets busy before the load starts; while busy, onBackPressed ignores the key.
			markBusy();
			new ConfigLoadTask(this, this, R.drawable.ic_spinner_evrelor).launch();
		}
		final void refreshFromConfig() {
			// Does nothing until a config has been loaded.
			if (notifConfig != null) {
				activeCheckBox.setChecked(notifConfig.isActive());
				// An inactive config disables the radius and all-categories controls and hides the
				// category list.
				if (!notifConfig.isActive()) {
					distanceSeekBar.setEnabled(false);
					allCategoriesCheckBox.setEnabled(false);
					categoriesLayout.setVisibility(View.GONE);
				}
				if (map != null)
					map.setCenter(GeoPointUtils.toGeoPoint(notifConfig.getLatitude(), notifConfig.getLongitude()), false);
				// Picks the seek bar position whose value equals the stored distance exactly. With
				// values {500, 1000, 5000} and a distance of 1000, progress becomes 1. With no
				// match, the progress is left as it was.
				for (int i=0; i < distanceValues.length; i++) {
					if (distanceValues[i] == notifConfig.getDistance()) { distanceSeekBar.setProgress(i); break; }
				}
				// The label follows whatever progress ended up set, so it stays in step with the
				// bar even when no value matched.
				distanceText.setText(distanceLabels[distanceSeekBar.getProgress()]);
				allCategoriesCheckBox.setChecked(notifConfig.isAllCategories());
				// The category list is shown only for an active config that is not set to all
				// categories.
				if (notifConfig.isActive()) 
						categoriesLayout.setVisibility(notifConfig.isAllCategories()? View.GONE: View.VISIBLE);
				
				// Cleared after all widget updates, so a freshly applied config counts as
				// unmodified.
				changed = false;
			}
		}
		final void refreshCategories() {
			if (categories != null) {
				// Rebuilds the tree in the categories layout. Categories with a null parent id
				// become roots; the others are added under their parent id.
				categoryTree = new CategoryTreeView(getApplicationContext(), (ViewGroup) findViewById(R.id.notification_categories_layout));
				categoryTree.setMultiSelect(true);
				//List creation
				for (EvrelorCategory category : categories.values()) {
					if (category.getParentId() == null) {
						categoryTree.addCategory(category.getId(), category.getLabelResId());
					} else {
						categoryTree.addChildCategory(category.getId(), category.getLabelResId(), category.getParentId());
					}	
				}
				//UI
				categoryTree.build();
				//Selected
				if (notifConfig != null && notifConfig.getCategCodes() != null) {
					// The config stores category codes while the tree works with ids, so each
					// loaded category whose code is in the config is translated to its id.
					List<Long> selectedCategories = new ArrayList<Long>();
					for (EvrelorCategory category : categories.values()) {
						if (notifConfig.getCategCodes().contains(category.getCode()))
							selectedCategories.add(category.getId());
					}
					categoryTree.selectIds(selectedCategories);
				}
				// The listener is attached only after the initial selection has been applied.
				categoryTree.setListener(new CategoryCheckListener(this));
			}
		}
		private void loadCategories() {
			markBusy();
			new CategoriesLoadTask(this, this, R.drawable.ic_spinner_evrelor).launch();
		}
	
			/**
			 * Callers check LocationService.isAvailable() first. Does nothing until notifConfig
			 * is loaded.
			 */
			private void useCurrentLocation() { 
				if (notifConfig == null) return;
				// Moving the point counts as an edit, so leaving the screen will prompt to save.
				changed = true; 
				GeoPoint currentPos = LocationService.getLastPosition(getApplicationContext());
				map.setCenter(currentPos, false);
				notifConfig.setLatitude(GeoPointUtils.getLatitude(currentPos));
				notifConfig.setLongitude(GeoPointUtils.getLongitude(currentPos));
			}
	
	//OVERRIDE
	@Override
	public void onMapChanged(Float pMapLatM, Float pMapLatP, Float pMapLon1, Float pMapLonP) {
		// Measures the visible north-south span between the two latitudes, along the middle
		// longitude.
		Float currentDistance = com.priretec.fwk.utils.geo.DistanceUtils.distance(pMapLatP, ((pMapLon1+pMapLonP)/2.0), pMapLatM, ((pMapLon1+pMapLonP)/2.0));
		// Map changes are ignored until a config is loaded.
		if (notifConfig != null) {
			// Keeps the span between 1.1 and 2.3 times the radius diameter. With a distance of
			// 1000, a span above 4600 zooms in one level and a span below 2200 zooms out one
			// level, both recentring on the configured point. Anything in between draws the radar
			// for that span.
			if (currentDistance > (2.3 * notifConfig.getDistance() * 2)) {
				int zoom = map.getZoomLevel()+1;
				map.setCenterAndZoom(GeoPointUtils.toGeoPoint(notifConfig.getLatitude(),notifConfig.getLongitude()), zoom);
			} else if (currentDistance < (1.1 * notifConfig.getDistance() * 2)) {
				int zoom = map.getZoomLevel()-1;
				map.setCenterAndZoom(GeoPointUtils.toGeoPoint(notifConfig.getLatitude(),notifConfig.getLongitude()), zoom);
			} else {
				drawRadar(currentDistance);					
			}
		}
	}
	@Override
	public void onActionBarItemSelected(Integer pItemId) {
		switch(pItemId) {
			// Help opens the tutorial with 10.
			case R.id.action_bar_help: TutorialActivity.start(this, 10); break;
			default: break;
		}
	}
	@Override public void onActionBarHome() { onBackPressed(); }
	@Override public void onActionBarMenuClosed() {}
	
	//DIALOG
	@Override
	protected void onDialogConfirmed(int pDialogId) {
		switch (pDialogId) {
			// Dialog 341 is the unsaved-changes prompt from onBackPressed. Save marks the screen
			// busy and runs ConfigSaveTask.
			case 341:
				markBusy();
				new ConfigSaveTask(this, this, R.drawable.ic_spinner_evrelor).launch();
				break;
			default: break;
		}
	}
	@Override
	protected void onDialogCancelled(int pDialogId) {
		switch (pDialogId) {
			// Cancel on dialog 341 discards the edits and closes the screen.
			case 341: finish(); break;
			default: break;
		}
	}
	
	//BUSY MANAGEMENT
	public void markBusy() { busy = true; }
	/**
	 * markIdle is the only shown way to clear busy. It is public, so code outside this class can
	 * call it.
	 */
	public void markIdle() { busy = false; }
	public boolean isIdle() { return !busy; }
	private boolean busy = false;
	
	//BACK KEY
	@Override 
	public void onBackPressed() {
		// Back is ignored while a load or save is running. Otherwise, unsaved edits raise dialog
		// 341 and an unchanged screen just closes.
		if (isIdle()) {
			if (changed) showDialog(341, R.string.common_label_warning, R.string.common_label_save_change, new int[]{R.string.common_label_save, R.string.common_label_cancel});
			else 				finish();
		}
	}
	
	
	//CLICK
	@Override
	public void onClick(View pClickedView) {
		switch(pClickedView.getId()) {
			// Tapping a label toggles its check box, so the change goes through the same listener
			// as tapping the box itself.
			case R.id.notification_active_check_box_label:
				activeCheckBox.setChecked(!activeCheckBox.isChecked());
				break;
			case R.id.notification_all_categories_check_box_label:
				allCategoriesCheckBox.setChecked(!allCategoriesCheckBox.isChecked());
				break;
			case R.id.notification_map_localize_button:
				if (LocationService.isAvailable()) useCurrentLocation();
				else Toast.makeText(getApplicationContext(), R.string.common_label_no_gps_position, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;			
		}
	}
}
