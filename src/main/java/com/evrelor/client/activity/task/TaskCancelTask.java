/*
 * Cancels a task by id through the task-cancel service. The constructor that is used decides which
 * task id is sent and which result code the closing screen returns. If the server answers anything
 * but true, including null, the screen stays open and nothing is shown.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCancel;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Cancels the whole task and, once the server accepts, closes the screen: the details answer 535 (changed), the problem
 * screen RESULT_OK.
 */
public class TaskCancelTask extends BackgroundTask<Boolean> {

	private final Long taskId;
	private final int resultCode;

	public TaskCancelTask(TaskDetailsActivity owner, TaskDetailsActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		taskId = TaskDetailsActivity.taskId;
		resultCode = 535;
	}

	public TaskCancelTask(TaskProblemActivity owner, TaskProblemActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		// The problem screen holds the whole task, so its id is taken from that task.
		taskId = TaskProblemActivity.task.getId();
		resultCode = Activity.RESULT_OK;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		return new ClientResource(UrlBuilder.build(IEvrelorTaskCancel.class)).wrap(IEvrelorTaskCancel.class).cancel(taskId);
	}

	@Override
	protected void onSuccess(Boolean result) {
		if (!Boolean.TRUE.equals(result)) {
			return;
		}
		activity.setResult(resultCode);
		activity.finish();
	}
}
