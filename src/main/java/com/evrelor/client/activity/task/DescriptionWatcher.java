package com.evrelor.client.activity.task;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of the description marks the new task as edited.
 */
public class DescriptionWatcher implements TextWatcher {

	public DescriptionWatcher(TaskNewActivity activity) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		TaskNewActivity.edited = true;
	}
}
