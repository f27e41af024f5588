package com.evrelor.client.activity.task;

import android.view.ViewTreeObserver;

/**
 * Waits until the map image has its size, then shows the map of the current location once.
 */
public class AddressImageSizer implements ViewTreeObserver.OnPreDrawListener {

	private TaskNewActivity activity;

	public AddressImageSizer(TaskNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		TaskNewActivity.addressImage.getViewTreeObserver().removeOnPreDrawListener(this);
		activity.showMapPreview(TaskNewActivity.location);
		return true;
	}
}
