/*
 * Marks the task with TaskDetailsActivity.taskId as done on the server, then sets the details
 * screen's result code to 535 and reloads the screen so the new state shows.
 */
package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * The owner confirms the task is done; the details reload and the caller is told of the change.
 */
public class TaskConfirmDoneTask extends BackgroundTask<EvrelorTask> {

	private TaskDetailsActivity screen;

	public TaskConfirmDoneTask(TaskDetailsActivity owner, TaskDetailsActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		screen = owner;
	}

	@Override
	protected EvrelorTask doInBackground() throws Exception {
		return new ClientResource(UrlBuilder.build(IEvrelorTaskDone.class)).wrap(IEvrelorTaskDone.class)
				.done(TaskDetailsActivity.taskId);
	}

	@Override
	protected void onSuccess(EvrelorTask result) {
		// The task the server returns is not used here; the screen refreshes through reloadTask
		// instead.
		TaskDetailsActivity.resultCode = 535;
		screen.reloadTask();
	}
}
