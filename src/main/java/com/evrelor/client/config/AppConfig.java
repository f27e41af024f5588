package com.evrelor.client.config;

import com.evrelor.client.BuildConfig;

import android.util.Log;

/**
 * Logging switches of the older screens, from the build's LOG_LEVEL (android.util.Log levels:
 * a message is logged when its level is at least LOG_LEVEL).
 */
public class AppConfig {

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	public static boolean isDebugEnabled() {
		return BuildConfig.LOG_LEVEL <= Log.DEBUG;
	}

	public static boolean isLogEnabled() {
		return BuildConfig.LOG_LEVEL <= Log.INFO;
	}

	public static boolean isWarnEnabled() {
		return BuildConfig.LOG_LEVEL <= Log.WARN;
	}
}
