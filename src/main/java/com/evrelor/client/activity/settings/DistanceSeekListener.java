package com.evrelor.client.activity.settings;

import android.widget.SeekBar;

import com.priretec.fwk.utils.geo.GeoPointUtils;

/**
 * The radius seek bar: shows the chosen distance; a move by the user keeps it and refits the map,
 * which redraws the radar.
 */
public class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener {

	public DistanceSeekListener(NotificationActivity activity) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		NotificationActivity.distanceText.setText(NotificationActivity.distanceLabels[progress]);
		if (fromUser) {
			NotificationActivity.notifConfig.setDistance(NotificationActivity.distanceValues[progress]);
			NotificationActivity.changed = true;
			NotificationActivity.map.setCenterAndZoom(GeoPointUtils.toGeoPoint(NotificationActivity.notifConfig.getLatitude(),
					NotificationActivity.notifConfig.getLongitude()), NotificationActivity.map.getZoomLevel());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
