/*
 * Creates TaskPreviewActivity.task on the server, publishes it by the id the server returns, then
 * opens the posted screen with the created task.
 */
package com.evrelor.client.activity.task;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCreate;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskPublish;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Posts the previewed task and publishes it, then shows the "posted" screen.
 */
public class PostTaskAsync extends BackgroundTask<EvrelorTask> {

	public PostTaskAsync(TaskPreviewActivity owner, TaskPreviewActivity host, int spinnerRes) {
		super(owner, spinnerRes);
	}

	@Override
	protected EvrelorTask doInBackground() throws Exception {
		// The create must come first: publish takes its id from the task the server returns, not
		// from the previewed one.
		EvrelorTask created = new ClientResource(UrlBuilder.build(IEvrelorTaskCreate.class)).wrap(IEvrelorTaskCreate.class)
				.create(TaskPreviewActivity.task);
		new ClientResource(UrlBuilder.build(IEvrelorTaskPublish.class)).wrap(IEvrelorTaskPublish.class).publish(created.getId());
		return created;
	}

	@Override
	protected void onSuccess(EvrelorTask result) {
		// Receives the created task as the server returned it, not the preview copy.
		TaskPostSuccessActivity.start(activity, result);
	}
}
