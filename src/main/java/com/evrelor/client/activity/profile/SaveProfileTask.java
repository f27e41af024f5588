package com.evrelor.client.activity.profile;

import android.app.Activity;

import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.task.BaseTask;

/**
 * Saves the profile in the background, then closes the form; a new profile goes on to home.
 */
public class SaveProfileTask extends BaseTask {

	private ProfileEditActivity activity;

	public SaveProfileTask(ProfileEditActivity owner, ProfileEditActivity host, int spinnerRes) {
		super(owner, host, spinnerRes);
		activity = owner;
	}

	@Override
	protected Object doInBackground() throws Exception {
		activity.saveInBackground();
		return null;
	}

	@Override
	protected void onSuccess(Object result) {
		CurrentUserProvider.reset();
		activity.setResult(Activity.RESULT_OK);
		if (ProfileEditActivity.screenMode == ProfileEditMode.CREATE) {
			HomeActivity.startFromNotification(activity, null);
		}
		activity.finish();
	}
}
