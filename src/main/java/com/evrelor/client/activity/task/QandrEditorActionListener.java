package com.evrelor.client.activity.task;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the question field sends the message.
 */
public class QandrEditorActionListener implements TextView.OnEditorActionListener {

	private TaskDetailsActivity activity;

	public QandrEditorActionListener(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		activity.sendQandrMessage();
		return true;
	}
}
