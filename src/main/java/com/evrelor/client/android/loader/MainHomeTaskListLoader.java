/*
 * Fetches the home task list from getServer() for the default locale's country and, when stored,
 * the user's saved coordinates. It reloads on the task-created and home-refresh broadcasts.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

public class MainHomeTaskListLoader extends ContentLoader<List<V2EvrelorTask>> {

    private static final String LOG_TAG = MainHomeTaskListLoader.class.getSimpleName();

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_CREATED");
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_HOME_REFRESH");
    }

    public MainHomeTaskListLoader(Context context) {
        super(context, sIntentFilter);
    }

    @Override
    public List<V2EvrelorTask> loadInBackground() {
        List<V2EvrelorTask> taskList;
        try {
            String country = Locale.getDefault().getCountry();
            Double latitude = null;
            Double longitude = null;
            double[] gps = Preferences.getUserLocalization(getContext());
            // Coordinates are passed only when the stored value is exactly a two-element array,
            // read as latitude then longitude; otherwise both go to the request as null.
            if (gps != null && gps.length == 2) {
                latitude = gps[0];
                longitude = gps[1];
            }
            taskList = EvrelorGae.build(getContext()).getServer().getTaskHomeList(0, country, latitude, longitude);
        } catch (RetrofitError e) {
            Log.w(LOG_TAG, e);
            // A network failure yields an empty list rather than null. The base class then holds
            // non-null content and does not force a reload on the next start unless a broadcast
            // has marked the content changed.
            taskList = new ArrayList<>();
        }

        return taskList;
    }
}
