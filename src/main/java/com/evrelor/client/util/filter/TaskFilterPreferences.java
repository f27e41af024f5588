/*
 * Holds the task list filter choices in memory and, when built with stored true, reads them from
 * shared preferences and writes each change straight back. refresh runs from the constructor and
 * can be called again. It also takes the country of the default locale and the last position that
 * LocationService recorded. Setters update the field before saving, so an instance that is not
 * stored keeps its choices only in memory.
 */
package com.evrelor.client.util.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.evrelor.client.service.location.LocationService;

import java.util.Locale;

/**
 * The task list filter (availability, reach, order) with the user's country and position. When
 * stored, the choices are kept in the shared preferences "v1_task_filter".
 */
public class TaskFilterPreferences {

	private final Context context;
	private final boolean stored;
	/**
	 * These initial values are the fallbacks that refresh passes to getString when no choice is
	 * stored yet.
	 */
	private AvailabilityFilter availability = AvailabilityFilter.ALL;
	private NearbyMode nearbyMode = NearbyMode.AROUND;
	private TaskOrder order = TaskOrder.BY_TIME;
	private String countryCode;
	/**
	 * Latitude and longitude stay 0.0 until a position is known; refresh keeps the previous values
	 * when none is found.
	 */
	private double latitude;
	private double longitude;

	public TaskFilterPreferences(Context context, boolean stored) {
		this.context = context.getApplicationContext();
		this.stored = stored;
		refresh();
	}

	private SharedPreferences store() {
		return context.getSharedPreferences("v1_task_filter", Context.MODE_PRIVATE);
	}

	/**
	 * Re-reads the stored choices, the country and the last known position.
	 */
	public void refresh() {
		if (stored) {
			// valueOf throws if the stored text names no constant of the enum.
			availability = AvailabilityFilter.valueOf(store().getString("availability", availability.name()));
			nearbyMode = NearbyMode.valueOf(store().getString("nearbyMode", nearbyMode.name()));
			order = TaskOrder.valueOf(store().getString("order", order.name()));
		}
		String country = Locale.getDefault().getCountry();
		// An empty locale country becomes null, which getCountryCode reports as unknown.
		countryCode = country.length() == 0 ? null : country;
		Location location = LocationService.getLastKnownLocation(context);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	private void save(String key, Enum<?> value) {
		if (stored) {
			// commit writes synchronously before returning; nothing is written when the instance
			// is not stored.
			store().edit().putString(key, value.name()).commit();
		}
	}

	public AvailabilityFilter getAvailability() {
		return availability;
	}

	public void setAvailability(AvailabilityFilter availability) {
		this.availability = availability;
		save("availability", availability);
	}

	public NearbyMode getNearbyMode() {
		return nearbyMode;
	}

	public void setNearbyMode(NearbyMode nearbyMode) {
		this.nearbyMode = nearbyMode;
		save("nearbyMode", nearbyMode);
	}

	public TaskOrder getOrder() {
		return order;
	}

	public void setOrder(TaskOrder order) {
		this.order = order;
		save("order", order);
	}

	/** @return the ISO code of the user's country, null if unknown */
	public String getCountryCode() {
		return countryCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
