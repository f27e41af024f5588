/*
 * Loads one task's details for the details screen, using the task id from the activity's intent,
 * and reloads on the task-refresh broadcast. Signed-out users get only the task and its owner
 * through getServer(). Signed-in users get the secure server's full result: ownership, contact
 * status, chats, helpers and feedback visibility. The delayed progress view is shown during the
 * load.
 */
package com.evrelor.client.android.loader;

import android.content.Context;
import android.content.IntentFilter;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.TaskDetailsActivity;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.TaskDataResult;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.model.V2EvrelorTaskChat;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.List;

import retrofit.RetrofitError;

public class TaskDetailsLoader extends ContentProgressLoader<TaskDetailsLoader.TaskData> {

    private final static String LOG_TAG = TaskDetailsLoader.class.getSimpleName();

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_TASK_DISPLAY_NEED_REFRESH");
    }

    public static class TaskData {
        /**
         * True on every non-null result this loader returns.
         */
        public boolean isLoadFromServer = false;
        public V2EvrelorTask task;
        public EvrelorUser owner;
        public boolean isUserOwner = false;
        public boolean isUserContacter = false;
        public boolean isFeedbackEnabled = false;
        /**
         * Chats and helpers stay null for signed-out users.
         */
        public List<V2EvrelorTaskChat> chats;
        public List<HelperDisplayResult> helpers;
    }

    private final TaskDetailsActivity mTaskDetailsActivity;
    private final long mTaskId;

    public TaskDetailsLoader(Context context, TaskDetailsActivity taskDetailsActivity) {
        super(context, sIntentFilter, taskDetailsActivity.findViewById(R.id.activity_progress));
        // Set to -1 when the intent lacks the extra; the load then returns null without making any
        // request.
        mTaskId = taskDetailsActivity.getIntent().getLongExtra("TaskDetailsActivity.task.id", -1);
        mTaskDetailsActivity = taskDetailsActivity;
    }

    @Override
    public TaskData loadInBackground() {
        TaskData taskData = null;
        showProgressView();
        try {
            // With no task id, taskData stays null, but the progress view is still hidden below.
            if (mTaskId != -1) {
                TaskDataResult taskDataResult;
                EvrelorGae evrelorGae = EvrelorGae.build(getContext());
                taskData = new TaskData();
                // Account presence picks the endpoint, and only the secure result fills the
                // per-user fields.
                if (EvrelorAccountManager.get(getContext()).getAccount() == null) {
                    taskDataResult = evrelorGae.getServer().taskDataRead(mTaskId);
                    taskData.task = taskDataResult.getTask();
                    taskData.owner = taskDataResult.getOwnerUser();
                } else {
                    taskDataResult = evrelorGae.getSecureServer().taskDataRead(mTaskId);
                    taskData.task = taskDataResult.getTask();
                    taskData.owner = taskDataResult.getOwnerUser();
                    taskData.isUserOwner = taskDataResult.isOwner();
                    taskData.isUserContacter = taskDataResult.isContacter();
                    taskData.chats = taskDataResult.getChats();
                    taskData.isFeedbackEnabled = taskDataResult.isFeedbackButtonVisible();
                    taskData.helpers = taskDataResult.getHelpers();
                }
                taskData.isLoadFromServer = true;
            }
            hideProgressView();
        } catch (RetrofitError e) {
            // Hiding the view in both paths removes any pending show message, so the indicator
            // cannot appear after the load has ended.
            Log.w(LOG_TAG, e);
            hideProgressView();
            taskData = null;
        }

        return taskData;
    }
}
