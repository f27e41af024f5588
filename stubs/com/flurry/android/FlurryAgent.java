// Stand-in for the Flurry analytics SDK (not served): events are written to the log instead of sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEnabled;
	private static String sApiKey;

	/**
	 * Unlike the real SDK, which reports events with its logging off, here logging off (the
	 * default) drops every call.
	 */
	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
	}

	public static void setLocation(float latitude, float longitude) {
		log("location " + latitude + "," + longitude);
	}

	public static void onStartSession(Context context) {
		log("session start, key " + sApiKey);
	}

	public static void onPageView() {
		log("page view");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId) {
		log("end " + eventId);
	}

	public static void onError(String errorId, String message, Throwable throwable) {
		log("error " + errorId + ": " + message + " " + throwable);
	}

	private static void log(String text) {
		if (sLogEnabled) {
			Log.i(TAG, text);
		}
	}
}
