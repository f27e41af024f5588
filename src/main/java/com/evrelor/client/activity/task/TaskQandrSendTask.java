package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.evrelor.taskChat.IEvrelorTaskChatAdd;
import com.evrelor.client.reslet.dto.EvrelorTaskChatAddDTO;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Adds a signed question or answer to the task, then shows them all again.
 */
public class TaskQandrSendTask extends BackgroundTask<Boolean> {

	private TaskDetailsActivity screen;
	private String message;

	public TaskQandrSendTask(TaskDetailsActivity owner, TaskDetailsActivity host, int spinnerRes, String message) {
		super(owner, spinnerRes);
		screen = owner;
		this.message = message;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		EvrelorTaskChatAddDTO chat = new EvrelorTaskChatAddDTO();
		chat.setTaskId(TaskDetailsActivity.taskId);
		chat.setUserId(TaskDetailsActivity.currentUser.getId());
		chat.setContent(message);
		return new ClientResource(UrlBuilder.build(IEvrelorTaskChatAdd.class)).wrap(IEvrelorTaskChatAdd.class).add(chat);
	}

	@Override
	protected void onSuccess(Boolean result) {
		screen.loadQandr();
	}
}
