package com.evrelor.client.activity.task;

import android.view.ViewTreeObserver;

/**
 * Waits until the task's map image has its size, then loads the map of the task's place once.
 */
public class MapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private TaskDetailsActivity activity;

	public MapPreDrawListener(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		TaskDetailsActivity.addressImageView.getViewTreeObserver().removeOnPreDrawListener(this);
		activity.loadMapImage(LocationFetchTask.toGeoPoint(TaskDetailsActivity.task.getLocLatitude(), TaskDetailsActivity.task.getLocLongitude()));
		return true;
	}
}
