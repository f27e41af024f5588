/*
 * Fetches the category map in the background. It stores the map in NotificationActivity's static
 * field and refreshes the tree on success, and marks the screen idle on both paths.
 */
package com.evrelor.client.activity.settings;

import com.evrelor.client.reslet.object.EvrelorCategory;
import com.evrelor.client.service.provider.CategoryProvider;
import com.priretec.fwk.app.task.BackgroundTask;

import java.util.TreeMap;

/**
 * Loads the categories, then rebuilds the category tree.
 */
public class CategoriesLoadTask extends BackgroundTask<TreeMap<Long, EvrelorCategory>> {

	private final NotificationActivity screen;

	public CategoriesLoadTask(NotificationActivity owner, NotificationActivity host, int spinnerRes) {
		super(owner, spinnerRes);
		screen = owner;
	}

	@Override
	protected TreeMap<Long, EvrelorCategory> doInBackground() throws Exception {
		// The request runs off the UI thread through the shared CategoryProvider.
		return CategoryProvider.getInstance(screen.getApplicationContext()).getCategories();
	}

	@Override
	protected void onSuccess(TreeMap<Long, EvrelorCategory> result) {
		// The map is stored before refreshCategories, which runs right after.
		NotificationActivity.categories = result;
		screen.refreshCategories();
		screen.markIdle();
	}

	@Override
	protected void onError(Exception e) {
		// Idle is marked before the base error handling, so the screen is idle whichever path the
		// task takes.
		screen.markIdle();
		super.onError(e);
	}
}
