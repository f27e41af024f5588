package com.evrelor.client.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.evrelor.client.BuildConfig;
import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.service.LocationService;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;

/**
 * Custom Application class. Outside of the location service process, it records the launch time, configures analytics and starts the location service.
 * 
 */
public class EvrelorApplication extends Application {

	// Logger.
	private static final String LOG_TAG = EvrelorApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(LOG_TAG, "App oncreate isServiceLocProcess : " + EvrelorApplication.isServiceLocProcess(getApplicationContext()));
		// Application.onCreate runs in every process of the app, including the one hosting the
		// location service, so recording the launch time, setting up analytics and starting the
		// service happen only outside that process.
		if (!EvrelorApplication.isServiceLocProcess(getApplicationContext())) {
			// Keep track of application start.
			Preferences.setAppLastLaunchTimeMs(getApplicationContext(), System.currentTimeMillis());
			if (FlurryUtils.isEnabled(getApplicationContext())) {
				// Configure Flurry for analytics tracking.
				FlurryAgent.setLogEnabled(BuildConfig.FLURRY_LOG_ENABLED);
				FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
				// Retrieve current position from user preferences and pass it to Flurry.
				double[] position = Preferences.getUserLocalization(getApplicationContext());
				if (position != null) {
					// Each coordinate is narrowed from double to float by parsing its string form;
					// index 0 goes to Flurry as latitude and index 1 as longitude.
					FlurryAgent.setLocation(Float.valueOf("" + position[0]), Float.valueOf("" + position[1]));
				}
			}

			// Start location service.
			getApplicationContext().startService(new Intent(getApplicationContext(), LocationService.class));
		}
	}

	private static boolean isServiceLocProcess(Context ctx) {
		String processName = getCurrentAppProcessName(ctx);
		// The service process name is the package name followed by the service_loc_process string.
		return (ctx.getPackageName() + ctx.getString(R.string.service_loc_process)).equals(processName);
	}

	private static String getCurrentAppProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		// Stays empty when no running process carries this pid, which makes isServiceLocProcess
		// return false.
		return processName;
	}
}
