/*
 * Both requests run in one background step: categories first, then the user's notification config.
 * On success the config goes into the static field and the screen refreshes its controls and then
 * its category tree. Either path marks the screen idle.
 */
package com.evrelor.client.activity.settings;

import com.evrelor.client.reslet.controller.evrelor.userNotifConfig.IEvrelorUserNotifConfig;
import com.evrelor.client.reslet.object.EvrelorUserNotifConfig;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Loads the user's notification settings and the categories, then shows them.
 */
public class ConfigLoadTask extends BackgroundTask<EvrelorUserNotifConfig> {

	private final NotificationActivity screen;

	public ConfigLoadTask(NotificationActivity owner, NotificationActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		screen = owner;
	}

	@Override
	protected EvrelorUserNotifConfig doInBackground() throws Exception {
		// If loading the categories throws, the config is never requested and onError runs.
		NotificationActivity.categories = CategoryProvider.getInstance(screen.getApplicationContext()).getCategories();
		return new ClientResource(UrlBuilder.build(IEvrelorUserNotifConfig.class)).wrap(IEvrelorUserNotifConfig.class)
				.getById(NotificationActivity.user.getId());
	}

	@Override
	protected void onSuccess(EvrelorUserNotifConfig result) {
		// The config is stored before refreshFromConfig and refreshCategories, which run right
		// after.
		NotificationActivity.notifConfig = result;
		screen.refreshFromConfig();
		screen.refreshCategories();
		screen.markIdle();
	}

	@Override
	protected void onError(Exception e) {
		// Idle is marked before the base error handling.
		screen.markIdle();
		super.onError(e);
	}
}
