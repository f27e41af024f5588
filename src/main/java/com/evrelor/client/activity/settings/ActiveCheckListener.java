/*
 * The switch writes the active state into the static config, marks it changed, and enables or
 * disables the radius and category controls to match.
 */
package com.evrelor.client.activity.settings;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Notifications on or off: the radius and category controls follow, and the change is kept.
 */
public class ActiveCheckListener implements CompoundButton.OnCheckedChangeListener {

	private NotificationActivity activity;

	public ActiveCheckListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		NotificationActivity.notifConfig.setActive(checked);
		NotificationActivity.changed = true;
		// When notifications are off, the controls are disabled rather than hidden.
		NotificationActivity.distanceSeekBar.setEnabled(checked);
		NotificationActivity.allCategoriesCheckBox.setEnabled(checked);
		// The list shows only when notifications are on and "all categories" is unchecked. For
		// example, active with all checked gives GONE, and active with all unchecked gives
		// VISIBLE.
		activity.categoriesLayout.setVisibility(checked && !NotificationActivity.allCategoriesCheckBox.isChecked() ? View.VISIBLE : View.GONE);
	}
}
