/*
 * The callback reads and writes TaskNewActivity's static category: it offers the current choice to
 * the picker and stores the new pick, updating the button label.
 */
package com.evrelor.client.activity.task;

import com.evrelor.client.activity.category.CategoryCallback;
import com.evrelor.client.reslet.object.EvrelorCategory;

import java.util.Collections;
import java.util.List;

/**
 * Hands the new task's category to the picker and takes the picked one back.
 */
public class CategoryPickedListener implements CategoryCallback {

	private TaskNewActivity activity;

	public CategoryPickedListener(TaskNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public List<EvrelorCategory> getSelected() {
		// Returns null when no category is chosen, otherwise a one-element list.
		return TaskNewActivity.category == null ? null : Collections.singletonList(TaskNewActivity.category);
	}

	@Override
	public void onSelected(List<EvrelorCategory> categories) {
		// Only the first picked category is kept; an empty list throws IndexOutOfBoundsException.
		TaskNewActivity.category = categories.get(0);
		// The button shows the category's label resource as a string.
		TaskNewActivity.categoryButton.setText(activity.getString(TaskNewActivity.category.getLabelResId()));
		TaskNewActivity.edited = true;
	}
}
