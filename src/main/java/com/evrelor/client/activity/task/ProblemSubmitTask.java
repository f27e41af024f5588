/*
 * Walks the proposals of TaskProblemActivity.task and sends one cancel, carrying the owner's
 * message, for each proposal that is accepted and not yet cancelled. The problem screen then
 * returns RESULT_OK and closes.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;

import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCancel;
import com.evrelor.client.reslet.dto.EvrelorTaskCancelPropDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * The owner gives up on the helper: the accepted proposal is cancelled with the owner's message and
 * the task is open again.
 */
public class ProblemSubmitTask extends BackgroundTask<Void> {

	private final String message;

	public ProblemSubmitTask(TaskProblemActivity owner, TaskProblemActivity host, int spinnerRes, String message) {
		super(owner, spinnerRes);
		this.message = message;
	}

	@Override
	protected Void doInBackground() throws Exception {
		for (EvrelorTaskPropDTO prop : TaskProblemActivity.task.getTaskPropositions()) {
			// Boolean.TRUE.equals treats a null flag as false, so a proposal with no accepted
			// value is skipped and a null cancel flag counts as not cancelled.
			if (Boolean.TRUE.equals(prop.getAccepted()) && !Boolean.TRUE.equals(prop.getCancel())) {
				new ClientResource(UrlBuilder.build(IEvrelorTaskPropCancel.class)).wrap(IEvrelorTaskPropCancel.class)
						.cancel(new EvrelorTaskCancelPropDTO(prop.getId(), message));
			}
		}
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
