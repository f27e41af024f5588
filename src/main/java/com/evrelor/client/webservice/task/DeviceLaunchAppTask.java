package com.evrelor.client.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.Locale;

/**
 * Task to call the device app launch ws when application starts.
 */
public class DeviceLaunchAppTask extends AsyncTask<Void, Void, Void> {

  private static final String LOG_TAG = DeviceLaunchAppTask.class.getSimpleName();

  private final Context mContext;

  /**
   * Builds a task.
   * 
   * @param context
   *          The application context.
   */
  public DeviceLaunchAppTask(Context context) {
    mContext = context;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      // Get current device info Id
      Long currentDeviceInfoId = Preferences.getDeviceInfoId(mContext);

      // Device App Launch WS.
      String googleGcmKey = Preferences.getGcmRegistrationId(mContext);
      String countryCode = Locale.getDefault().getCountry();
      Double latitude = null;
      Double longitude = null;
      double[] userLocalization = Preferences.getUserLocalization(mContext);
      if (userLocalization != null && userLocalization.length == 2) {
        latitude = userLocalization[0];
        longitude = userLocalization[1];
      }

      Long deviceInfoId = EvrelorGae.build(mContext).getServer().deviceAppLaunch(currentDeviceInfoId, googleGcmKey,
          countryCode, latitude, longitude);

      // Update deviceInfoId if the WS is ok.
      Preferences.storeDeviceInfoId(mContext, deviceInfoId);

    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when calling device app launch ws.", e);
    }

    return null;
  }

}
