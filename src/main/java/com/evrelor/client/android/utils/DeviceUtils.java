package com.evrelor.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evrelor.client.android.utils.logger.Log;

public abstract class DeviceUtils {

	private static final String LOG_TAG = DeviceUtils.class.getSimpleName();

	/**
	 * @return an user agent describing current version of app as well as useful info about system
	 */
	public static String getUserAgent() {
		String userAgent;
		try {
			// Example result: "Android - v5.6.0 (84) - " followed by the system http.agent, which
			// prints as "null" when unset. If formatting fails, plain "Android" is used.
			userAgent = String.format("Android - v%s (%s) - %s",
					"5.6.0",
					84,
					System.getProperty("http.agent"));
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when building user agent with version code.", e);
			userAgent = "Android";
		}
		return userAgent;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	public static boolean isLocationProviderEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True if either GPS or network location is on. Other providers are ignored.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, "Could not get version code: " + e);
		}
		return versionCode;
	}

	/**
	 * @return <code>true</code> if the current <b>device</b> supports honeycomb. (i.e. if the Android version is honeycomb or greater)
	 */
	public static boolean hasHoneyComb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return <code>true</code> if the current <b>device</b> supports honeycomb mr1. (i.e. if the Android version is honeycomb mr1 or greater)
	 */
	public static boolean hasHoneyCombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * @return <code>true</code> if the current <b>device</b> supports honeycomb mr2. (i.e. if the Android version is honeycomb mr2 or greater)
	 */
	public static boolean hasHoneyCombMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	/**
	 * @return <code>true</code> if the current <b>device</b> supports jelly bean. (i.e. if the Android version is jelly bean or greater)
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
