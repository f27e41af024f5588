package com.evrelor.client.service.helper;

import android.content.Context;
import android.location.Location;

import com.evrelor.client.android.utils.DistanceUtils;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.service.location.LocationService;

/**
 * Distance from the user's last known position to a task, in km or miles (DistanceUtils).
 */
public class DistanceFormatter {

	private static DistanceFormatter instance;

	private final Context context;

	private DistanceFormatter(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DistanceFormatter getInstance(Context context) {
		if (instance == null) {
			instance = new DistanceFormatter(context);
		}
		return instance;
	}

	/**
	 * @return the distance, "" when the user's position or the task's is unknown
	 */
	public String format(EvrelorTask task) {
		Location user = LocationService.getLastKnownLocation(context);
		if (user == null || task.getLocLatitude() == null || task.getLocLongitude() == null) {
			return "";
		}
		float[] results = new float[1];
		Location.distanceBetween(user.getLatitude(), user.getLongitude(), task.getLocLatitude(),
				task.getLocLongitude(), results);
		return DistanceUtils.getDistanceFormated(context, results[0]);
	}
}
