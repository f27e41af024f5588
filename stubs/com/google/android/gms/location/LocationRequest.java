// Stand-in for Google Play services' fused location (see LocationServices): what a request asks for.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long mInterval = 3600000L;
	private float mSmallestDisplacement;
	private int mNumUpdates = Integer.MAX_VALUE;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	/**
	 * Unlike the real setter, which throws on zero or less, any count is kept here; zero makes
	 * LocationServices deliver nothing.
	 */
	public LocationRequest setNumUpdates(int numUpdates) {
		mNumUpdates = numUpdates;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}

	public long getInterval() {
		return mInterval;
	}

	public float getSmallestDisplacement() {
		return mSmallestDisplacement;
	}

	public int getNumUpdates() {
		return mNumUpdates;
	}
}
