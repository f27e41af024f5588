/*
 * Sends the static config in the background. Only an explicit FALSE reply is turned into an error;
 * any other reply marks the screen idle and closes it.
 */
package com.evrelor.client.activity.settings;

import com.evrelor.client.reslet.controller.evrelor.userNotifConfig.IEvrelorUserNotifConfigUpdate;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Saves the user's notification settings as edited, then closes the screen.
 */
public class ConfigSaveTask extends BackgroundTask<Boolean> {

	private final NotificationActivity screen;

	public ConfigSaveTask(NotificationActivity owner, NotificationActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		screen = owner;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		return new ClientResource(UrlBuilder.build(IEvrelorUserNotifConfigUpdate.class)).wrap(IEvrelorUserNotifConfigUpdate.class)
				.update(NotificationActivity.notifConfig);
	}

	@Override
	protected void onSuccess(Boolean result) {
		// A null reply is not FALSE, so it closes the screen like TRUE.
		if (Boolean.FALSE.equals(result)) {
			// The refusal goes through onError, so it gets the same idle marking and base error
			// handling as a thrown exception.
			onError(new IllegalStateException("Notification settings update was refused"));
			return;
		}
		screen.markIdle();
		screen.finish();
	}

	@Override
	protected void onError(Exception e) {
		// Idle is marked before the base error handling on every failure path.
		screen.markIdle();
		super.onError(e);
	}
}
