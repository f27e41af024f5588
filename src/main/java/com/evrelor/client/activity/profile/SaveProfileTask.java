/*
 * doInBackground hands the whole save to the activity's saveInBackground. onSuccess then runs only
 * after that call returns without throwing.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;

import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.app.task.BackgroundTask;

/**
 * Saves the profile in the background, then closes the form; a new profile goes on to home.
 */
public class SaveProfileTask extends BackgroundTask<Void> {

	private ProfileEditActivity activity;

	public SaveProfileTask(ProfileEditActivity owner, ProfileEditActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		activity = owner;
	}

	@Override
	protected Void doInBackground() throws Exception {
		activity.saveInBackground();
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		// The current-user provider is reset once the server has accepted the save.
		CurrentUserProvider.reset();
		// setResult must come before finish, or the caller does not receive RESULT_OK.
		activity.setResult(Activity.RESULT_OK);
		if (ProfileEditActivity.screenMode == ProfileEditMode.CREATE) {
			// A new profile starts home before this form closes; an edited profile just returns to
			// its caller.
			HomeActivity.startFromNotification(activity, null);
		}
		activity.finish();
	}
}
