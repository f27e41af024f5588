package com.evrelor.client.android.preferences.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.evrelor.client.android.preferences.shared.MySharedPreferences;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.logger.Log;

/**
 * Allow to read and save stuff in database.
 */
public abstract class DatabasePreferences {

	private static final String LOG_TAG = DatabasePreferences.class
			.getSimpleName();

	/**
	 * Legacy shared preferences name for app, only read for recovery.
	 */
	@Deprecated
	private static final String PREFS_APP_NAME = "com.evrelor.client.prefs.app";
	/**
	 * Store the device info id issued by the server.
	 */
	private static final String PREFS_DEVICE_INFO_ID = "com.evrelor.client.prefs.device.info.id";
	/**
	 * Store time (in ms) of the last app launch.
	 */
	private static final String PREFS_APP_LAST_LAUNCH_TIME_MS_KEY = "com.evrelor.client.prefs.app.last.launch.time.ms";

	/**
	 * Legacy shared preferences name for gcm, only read for recovery.
	 */
	@Deprecated
	private static final String PREFS_GCM_NAME = "com.evrelor.client.prefs.gcm";
	/**
	 * Store the gcm registration id.
	 */
	private static final String PREFS_GCM_REG_ID = "com.evrelor.client.prefs.gcm.reg.id";
	/**
	 * Store the current app version.
	 */
	private static final String PREFS_GCM_APP_VERSION = "com.evrelor.client.prefs.gcm.app.version";

	/**
	 * Legacy shared preferences name for localization, only read for
	 * recovery.
	 */
	@Deprecated
	private static final String PREFS_LOC_NAME = "com.evrelor.client.prefs.loc";
	/**
	 * Store localization latitude.
	 */
	private static final String PREFS_LOC_LATITUDE_KEY = "com.evrelor.client.prefs.loc.latitude";

	/**
	 * Store localization longitude.
	 */
	private static final String PREFS_LOC_LONGITUDE_KEY = "com.evrelor.client.prefs.loc.longitude";

	/**
	 * Set to true if the user is helper.
	 */
	private static final String PREFS_USER_HELPER_ACTIVE = "com.evrelor.client.prefs.usesr.helper.active";

	/**
	 * @param appContext
	 *            Application context or null.
	 * @return the last app launch time in ms, 0 if none was recorded, or null
	 *         on error.
	 */
	public static Long getAppLastLaunchTimeMs(Context appContext) {

		// The database value wins. The legacy shared preferences file is read only when the
		// database holds 0, which also stands for "never recorded".
		Long lastLaunchTimeMs;
		try {
			long databaseLastLaunchTimeMs = DatabaseHelper.getInstance(
					appContext).readLong(PREFS_APP_LAST_LAUNCH_TIME_MS_KEY, 0);

			if (databaseLastLaunchTimeMs != 0) {
				lastLaunchTimeMs = databaseLastLaunchTimeMs;
			} else {
				// Try recovery
				long sharedPreferencesLastLaunchTimeMs = recoveryGetAppLastLaunchTimeMs(appContext);

				// A value found in the legacy file is copied into the database, so later calls
				// stop at the first read. The legacy file itself is left as it is.
				if (sharedPreferencesLastLaunchTimeMs != 0) {
					// Save into database
					setAppLastLaunchTimeMs(appContext,
							sharedPreferencesLastLaunchTimeMs);
				}

				lastLaunchTimeMs = sharedPreferencesLastLaunchTimeMs;
			}
		} catch (Exception e) {
			Log.w(LOG_TAG,
					"Error while getting app last launch time ms, return null.",
					e);
			// null, unlike 0, tells the caller the read failed rather than that no launch was
			// recorded.
			lastLaunchTimeMs = null;
		}

		return lastLaunchTimeMs;
	}

	/**
	 * 
	 * @param appContext
	 *            Application context or null.
	 */
	public static void setAppLastLaunchTimeMs(Context appContext, long timeMs) {
		// Failures are only logged, so a caller cannot tell whether the time was saved.
		try {
			DatabaseHelper
					.getInstance(appContext).store(
							PREFS_APP_LAST_LAUNCH_TIME_MS_KEY, timeMs);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while setting last launch time ms.", e);
		}
	}

	/**
	 * 
	 * Record user localization.
	 * 
	 * @param context
	 *            Application context or activity context.
	 * @param gpsLocation
	 *            The location.
	 */
	public static void recordUserLocalization(final Context context,
			Location gpsLocation) {
		try {
			// A null location throws here and is only logged, so nothing is stored.
			Log.v(LOG_TAG, "--> recordUserLocalization : "
					+ gpsLocation.getLatitude() + " x "
					+ gpsLocation.getLongitude());
			// Store latitude and longitude to database
			DatabaseHelper.getInstance(context).store(PREFS_LOC_LATITUDE_KEY,
					gpsLocation.getLatitude());
			// Latitude and longitude are two separate writes. If this one fails, the database
			// keeps the new latitude with the old longitude.
			DatabaseHelper.getInstance(context).store(PREFS_LOC_LONGITUDE_KEY,
					gpsLocation.getLongitude());
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while record user localisation.", e);
		}
	}

	/**
	 * 
	 * @param context
	 *            Application context or activity context.
	 * @return [latitude, longitude] or null.
	 */
	public static double[] getUserLocalization(final Context context) {
		// A zero in either coordinate counts as nothing stored and leads to the legacy lookup, so
		// a point with latitude or longitude 0.0 is not returned from the database alone.
		double[] localisation;
		try {
			// Try to read latitude and longitude
			double latitude = DatabaseHelper.getInstance(context).readDouble(
					PREFS_LOC_LATITUDE_KEY, 0.0);
			double longitude = DatabaseHelper.getInstance(context).readDouble(
					PREFS_LOC_LONGITUDE_KEY, 0.0);
			// Check if something was found in database
			if (latitude != 0.0 && longitude != 0.0) {
				localisation = new double[] { latitude, longitude };
			} else {
				// Try recovery
				localisation = recoveryGetUserLocalization(context);
				// Coordinates recovered from the legacy file are written to the database so later
				// calls no longer reach it.
				if (localisation != null) {
					// Record found localisation
					DatabaseHelper.getInstance(context).store(
							PREFS_LOC_LATITUDE_KEY, localisation[0]);
					DatabaseHelper.getInstance(context).store(
							PREFS_LOC_LONGITUDE_KEY, localisation[1]);
				}
			}
		} catch (Exception e) {
			Log.w(LOG_TAG,
					"Error while getting user localisation, return null.", e);
			localisation = null;
		}
		return localisation;
	}

	/**
	 * Store device info id associated with this device.
	 * 
	 * @param appContext
	 *            Application context or activity context.
	 * @param deviceInfoId
	 *            The device info id issued by the server.
	 */
	public static void storeDeviceInfoId(final Context appContext,
			Long deviceInfoId) {
		try {
			// Unboxing a null id throws. The exception is only logged and nothing is stored.
			DatabaseHelper.getInstance(appContext).store(PREFS_DEVICE_INFO_ID,
					deviceInfoId.longValue());
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while storing device info id.", e);
		}
	}

	/**
	 * Get the device info id associated with this device.
	 * 
	 * @param appContext
	 *            Application context or activity context.
	 * @return Device info id issued by the server or null.
	 */
	public static Long getDeviceInfoId(final Context appContext) {
		Long id;
		try {
			// -1 marks a missing id, so an id of -1 reads back as null.
			long idLong = DatabaseHelper.getInstance(appContext).readLong(
					PREFS_DEVICE_INFO_ID, -1);
			if (idLong != -1) {
				id = idLong;
			} else {
				id = null;
			}
		} catch (Exception e) {
			Log.w(LOG_TAG,
					"Error while getting device info id, return null.", e);
			id = null;
		}

		return id;
	}

	/**
	 * @param currentContext
	 * @return registration id, or empty string if there is no existing
	 *         registration id.
	 */
	public static String getGcmRegistrationId(Context currentContext) {

		// Exceptions from the database are not caught in this method and reach the caller.
		String registrationId = DatabaseHelper.getInstance(currentContext)
				.read(PREFS_GCM_REG_ID);

		// null means the key was never written. An empty string stored in the database skips the
		// legacy lookup and is reported as not found.
		if (registrationId == null) {
			// Try recovery
			registrationId = recoveryGetGcmRegistrationId(currentContext);

			// Update database if something was found
			if (!TextUtils.isEmpty(registrationId)) {
				// The legacy reader has already rejected an id from another version code, and
				// storing stamps the current one, so this early return can skip the version check
				// below.
				storeGcmRegistrationId(currentContext, registrationId);
				return registrationId;
			}
		}

		if (TextUtils.isEmpty(registrationId)) {
			Log.i(LOG_TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = DatabaseHelper
				.getInstance(currentContext).readInt(PREFS_GCM_APP_VERSION,
						Integer.MIN_VALUE);
		// The read above defaults to Integer.MIN_VALUE so that a missing version never equals a
		// real version code and the id counts as stale.
		int currentVersion = DeviceUtils.getAppVersionCode(currentContext);
		// A stale id is reported as empty but stays stored until storeGcmRegistrationId overwrites
		// it.
		if (registeredVersion != currentVersion) {
			Log.i(LOG_TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @param currentContext
	 *            Context or activity.
	 * @param regId
	 *            registration ID.
	 */
	public static void storeGcmRegistrationId(Context currentContext,
			String regId) {
		try {
			// The version code is written next to the id so a later read can tell the app was
			// updated since registration.
			DatabaseHelper.getInstance(currentContext).store(
					PREFS_GCM_REG_ID, regId);
			DatabaseHelper.getInstance(currentContext).store(
					PREFS_GCM_APP_VERSION,
					DeviceUtils.getAppVersionCode(currentContext));
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while storing gcm registration id.", e);
		}
	}

	/**
	 * Set this to true if user is considered as helper.
	 * 
	 * @param context
	 *            Application context or activity.
	 * @param helperActive
	 *            true if user is helper.
	 */
	public static void setUserHelperActive(Context context, boolean helperActive) {
		try {
			DatabaseHelper.getInstance(context).store(
					PREFS_USER_HELPER_ACTIVE, helperActive);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while storing user helper active.", e);
		}
	}

	/**
	 * @param context
	 *            Application context or activity.
	 * @return true if user is helper, else false.
	 */
	public static boolean isUserHelperActive(Context context) {
		boolean helperActive;
		try {
			helperActive = DatabaseHelper.getInstance(context).readBoolean(
					PREFS_USER_HELPER_ACTIVE, false);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while storing user helper active.", e);
			helperActive = false;
		}
		return helperActive;
	}

	/**
	 * Returns 0 when the legacy file has no value and null on error. The caller unboxes the
	 * result, so a null ends up in the caller's own catch and makes it return null.
	 */
	@Deprecated
	private static Long recoveryGetAppLastLaunchTimeMs(Context appContext) {

		Long lastLaunchTimeMs;
		try {
			lastLaunchTimeMs = MySharedPreferences.getSharedPreferences(
					appContext, PREFS_APP_NAME, Context.MODE_MULTI_PROCESS)
					.getLong(PREFS_APP_LAST_LAUNCH_TIME_MS_KEY, 0);

		} catch (Exception e) {
			Log.w(LOG_TAG,
					"Error while getting app last launch time ms, return true.",
					e);
			lastLaunchTimeMs = null;
		}

		return lastLaunchTimeMs;
	}

	/**
	 * Legacy coordinates are stored as the raw bits of each double. A bit pattern of 0 is 0.0, so
	 * this zero check follows the same rule as the database reader.
	 */
	@Deprecated
	private static double[] recoveryGetUserLocalization(Context context) {
		double[] localisation;
		try {
			// Retrieve previous user's location, stored as raw long bits
			SharedPreferences prefs = MySharedPreferences.getSharedPreferences(
					context, PREFS_LOC_NAME, Context.MODE_MULTI_PROCESS);
			long latitudeBits = prefs.getLong(PREFS_LOC_LATITUDE_KEY, 0);
			long longitudeBits = prefs.getLong(PREFS_LOC_LONGITUDE_KEY, 0);

			// Check if something was found in shared preferences
			if (latitudeBits != 0 && longitudeBits != 0) {
				// longBitsToDouble exactly reverses doubleToRawLongBits, e.g. 0x3FF0000000000000L
				// gives back 1.0.
				localisation = new double[] {
						Double.longBitsToDouble(latitudeBits),
						Double.longBitsToDouble(longitudeBits) };
			} else {
				localisation = null;
			}
		} catch (Exception e) {
			Log.w(LOG_TAG,
					"Error while getting user localisation, return null.", e);
			localisation = null;
		}
		return localisation;

	}

	/**
	 * Empty when nothing is stored or when the id was saved under another version code. Exceptions
	 * are not caught here and reach getGcmRegistrationId.
	 */
	@Deprecated
	private static String recoveryGetGcmRegistrationId(Context currentContext) {
		final SharedPreferences prefs = MySharedPreferences
				.getSharedPreferences(currentContext, PREFS_GCM_NAME,
						Context.MODE_MULTI_PROCESS);
		String registrationId = prefs.getString(PREFS_GCM_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(LOG_TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PREFS_GCM_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = DeviceUtils.getAppVersionCode(currentContext);
		if (registeredVersion != currentVersion) {
			Log.i(LOG_TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * commit() writes synchronously, so both values are on disk when it returns without error.
	 */
	@Deprecated
	public static void recoveryStoreGcmRegistrationId(Context currentContext,
			String regId) {
		try {
			final SharedPreferences prefs = MySharedPreferences
					.getSharedPreferences(currentContext, PREFS_GCM_NAME,
							Context.MODE_MULTI_PROCESS);
			int appVersion = DeviceUtils.getAppVersionCode(currentContext);
			Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_GCM_REG_ID, regId);
			editor.putInt(PREFS_GCM_APP_VERSION, appVersion);
			editor.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while storing gcm registration id.", e);
		}
	}

	@Deprecated
	public static void recoverySetAppLastLaunchTimeMs(Context appContext,
			long timeMs) {
		try {
			SharedPreferences.Editor sharedPreferencesEditor = MySharedPreferences
					.getSharedPreferences(appContext, PREFS_APP_NAME,
							Context.MODE_MULTI_PROCESS).edit();
			sharedPreferencesEditor.putLong(PREFS_APP_LAST_LAUNCH_TIME_MS_KEY,
					timeMs);
			sharedPreferencesEditor.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while setting last launch time ms.", e);
		}
	}

	/**
	 * Each coordinate is stored as its raw long bits, the form recoveryGetUserLocalization
	 * decodes.
	 */
	@Deprecated
	public static void recoveryRecordUserLocalization(final Context context,
			Location gpsLocation) {
		try {
			Log.v(LOG_TAG, "--> recordUserLocalization : "
					+ gpsLocation.getLatitude() + " x "
					+ gpsLocation.getLongitude());
			// Store latitude and longitude
			SharedPreferences.Editor editor = MySharedPreferences.getSharedPreferences(context,
					PREFS_LOC_NAME, Context.MODE_MULTI_PROCESS).edit();
			editor.putLong(PREFS_LOC_LATITUDE_KEY,
					Double.doubleToRawLongBits(gpsLocation.getLatitude()));
			editor.putLong(PREFS_LOC_LONGITUDE_KEY,
					Double.doubleToRawLongBits(gpsLocation.getLongitude()));
			editor.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while record user localisation.", e);
		}
	}

	/**
	 * Empties all three legacy files. The app file has the same name MySharedPreferences uses for
	 * its app file, so the v1-check flag and the server delta time kept there are removed too.
	 */
	@Deprecated
	public static void recoveryClearAll(Context mAppContext) {
		try {
			SharedPreferences.Editor editor = MySharedPreferences.getSharedPreferences(
					mAppContext, PREFS_GCM_NAME, Context.MODE_MULTI_PROCESS)
					.edit();
			editor.clear();
			editor.commit();
			SharedPreferences.Editor editorApp = MySharedPreferences.getSharedPreferences(
					mAppContext, PREFS_APP_NAME, Context.MODE_MULTI_PROCESS)
					.edit();
			editorApp.clear();
			editorApp.commit();
			SharedPreferences.Editor editorLoc = MySharedPreferences.getSharedPreferences(
					mAppContext, PREFS_LOC_NAME, Context.MODE_MULTI_PROCESS)
					.edit();
			editorLoc.clear();
			editorLoc.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while record user localisation.", e);
		}
	}
}
