/*
 * Only afterTextChanged acts: it sets the static flag ProfileEditActivity.changed, which every
 * watcher instance shares. The other two callbacks are empty.
 */
package com.evrelor.client.activity.profile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of a profile field marks the form changed.
 */
public class ValidationWatcher implements TextWatcher {

	private ProfileEditActivity activity;

	public ValidationWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing here ever sets the flag back to false.
		ProfileEditActivity.changed = true;
	}
}
