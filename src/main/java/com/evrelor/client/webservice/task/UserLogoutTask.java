package com.evrelor.client.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.service.EvrelorGae;

/**
 * Task to call the user logout ws.
 */
public class UserLogoutTask extends AsyncTask<Void, Void, Void> {

  private static final String LOG_TAG = UserLogoutTask.class.getSimpleName();

  private final Context mContext;

  /**
   * Builds a task.
   * 
   * @param context
   *          The application context.
   */
  public UserLogoutTask(Context context) {
    mContext = context;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      // User Logout WS
      EvrelorGae.build(mContext).getSecureServer().userLogout();
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when calling user logout ws.", e);
    }

    return null;
  }

}
