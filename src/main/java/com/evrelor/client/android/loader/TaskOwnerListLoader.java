package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Loads the tasks owned by the signed-in user. It reloads on the task-owner refresh broadcast and
 * when a task is posted or changed.
 */
public class TaskOwnerListLoader  extends ContentLoader<List<V2EvrelorTask>> {

    private static final String LOG_TAG = TaskOwnerListLoader.class.getSimpleName();

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_OWNER_REFRESH");
        // A task posted, or changed on its details screen (deactivated, reactivated, feedback).
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_CREATED");
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH");
    }

    public TaskOwnerListLoader(Context context) {
        super(context, sIntentFilter);
    }

    @Override
    public List<V2EvrelorTask> loadInBackground() {
        List<V2EvrelorTask> taskList;
        try {
            taskList = EvrelorGae.build(getContext()).getSecureServer().getTaskOwnerList();
        } catch (RetrofitError e) {
            Log.w(LOG_TAG, e);
            // A null result on failure makes ContentLoader retry on the next start.
            taskList = null;
        }

        return taskList;
    }
}
