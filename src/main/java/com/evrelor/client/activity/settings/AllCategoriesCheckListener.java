/*
 * The box writes the all-categories choice into the static config, marks it changed, and shows or
 * hides the category list.
 */
package com.evrelor.client.activity.settings;

import android.view.View;
import android.widget.CompoundButton;

/**
 * "All categories": unchecked, the category list is shown to choose from.
 */
public class AllCategoriesCheckListener implements CompoundButton.OnCheckedChangeListener {

	private NotificationActivity activity;

	public AllCategoriesCheckListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		NotificationActivity.notifConfig.setAllCategories(checked);
		NotificationActivity.changed = true;
		// Unlike ActiveCheckListener, this does not look at the active state; visibility follows
		// this box alone.
		activity.categoriesLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
	}
}
