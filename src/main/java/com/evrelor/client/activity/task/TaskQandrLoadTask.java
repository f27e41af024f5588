/*
 * Fetches the task's chat by TaskDetailsActivity.taskId and stores it in
 * TaskDetailsActivity.taskChat. Its HTML content then goes into the Q&A text view, or the
 * empty-state view is shown when there is nothing to display.
 */
package com.evrelor.client.activity.task;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.taskChat.IEvrelorTaskChat;
import com.evrelor.client.reslet.object.EvrelorTaskChat;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the task's questions and answers and shows them, or the "none yet" text.
 */
public class TaskQandrLoadTask extends BackgroundTask<EvrelorTaskChat> {

	public TaskQandrLoadTask(TaskDetailsActivity owner, TaskDetailsActivity host, int spinnerRes) {
		super(owner, spinnerRes);
	}

	@Override
	protected EvrelorTaskChat doInBackground() throws Exception {
		return new ClientResource(UrlBuilder.build(IEvrelorTaskChat.class)).wrap(IEvrelorTaskChat.class)
				.getById(TaskDetailsActivity.taskId);
	}

	@Override
	protected void onSuccess(EvrelorTaskChat result) {
		// Stored even when null or empty, so the shared field holds the result of the latest load.
		TaskDetailsActivity.taskChat = result;
		// A null chat, null content and an empty string all count as empty and lead to the
		// empty-state view.
		if (result != null && result.getContent() != null && result.getContent().length() > 0) {
			TextView content = (TextView) activity.findViewById(R.id.task_details_qandr_content_text_view);
			// The content is parsed as HTML, so its markup is rendered instead of being shown as
			// raw text.
			content.setText(Html.fromHtml(result.getContent()));
			content.setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.task_details_qandr_empty_text_view).setVisibility(View.VISIBLE);
		}
	}
}
