/*
 * Fetches the task by TaskDetailsActivity.taskId, then fetches each proposal's helper and copies
 * the helper's first name, last name, feedback count and average note into that proposal. The
 * completed task is stored in TaskDetailsActivity.task and bound to the screen. If the opening
 * intent asked for a Facebook share, the share then opens.
 */
package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTask;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUser;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the shown task with its proposals, each completed with its helper's name and rating, then
 * fills the screen.
 */
public class TaskLoadTask extends BackgroundTask<EvrelorTaskDTO> {

	private TaskDetailsActivity screen;

	public TaskLoadTask(TaskDetailsActivity owner, TaskDetailsActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		screen = owner;
	}

	@Override
	protected EvrelorTaskDTO doInBackground() throws Exception {
		EvrelorTaskDTO task = new ClientResource(UrlBuilder.build(IEvrelorTask.class)).wrap(IEvrelorTask.class)
				.getById(TaskDetailsActivity.taskId);
		// A null proposal list skips the user lookups, and the task is still returned.
		if (task.getTaskPropositions() != null) {
			// One user client serves every proposal, but each proposal still costs one request, so
			// a task with three proposals takes four calls in all.
			IEvrelorUser users = new ClientResource(UrlBuilder.build(IEvrelorUser.class)).wrap(IEvrelorUser.class);
			for (EvrelorTaskPropDTO prop : task.getTaskPropositions()) {
				EvrelorUser helper = users.getById(prop.getUserHandlerId());
				prop.setUserFirstName(helper.getFirstName());
				prop.setUserLastName(helper.getLastName());
				prop.setUserFeedbackCount(helper.getFeedbackCount());
				prop.setUserFeedbackAvgNote(helper.getFeedbackAvgNote());
			}
		}
		return task;
	}

	@Override
	protected void onSuccess(EvrelorTaskDTO result) {
		TaskDetailsActivity.task = result;
		screen.bindTask();
		// A task just posted with "share on Facebook" opens the share once it is shown.
		if ("FACEBOOK".equals(screen.getIntent().getStringExtra("SHARE"))) {
			// Removing the extra keeps a later load of the same screen from opening the share
			// again.
			screen.getIntent().removeExtra("SHARE");
			screen.share(true);
		}
	}
}
