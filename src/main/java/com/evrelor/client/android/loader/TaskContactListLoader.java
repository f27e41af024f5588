/*
 * Loads the task list returned by the secure server's helper-list call. It reloads on the
 * task-contact refresh broadcast or when a task's details screen signals a change.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;

import retrofit.RetrofitError;

public class TaskContactListLoader extends ContentLoader<List<V2EvrelorTask>> {

    private static final String LOG_TAG = TaskContactListLoader.class.getSimpleName();

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_CONTACT_REFRESH");
        // A task changed on its details screen (first message, selection, feedback).
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH");
    }

    public TaskContactListLoader(Context context) {
        super(context, sIntentFilter);
    }

    @Override
    public List<V2EvrelorTask> loadInBackground() {
        // Stays null when the request fails, so the base class sees no content and forces a fresh
        // load on the next start.
        List<V2EvrelorTask> taskList = null;
        try {
            taskList = EvrelorGae.build(getContext()).getSecureServer().getTaskHelperList();
        } catch (RetrofitError e) {
            Log.w(LOG_TAG, e);
        }

        return taskList;
    }
}
