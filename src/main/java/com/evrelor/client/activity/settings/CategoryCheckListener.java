/*
 * Each pick toggles the picked category's code in the static config's code list and marks the
 * settings changed.
 */
package com.evrelor.client.activity.settings;

import com.evrelor.client.component.treeView.TreeSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A category checked or unchecked in the tree joins or leaves the notified categories.
 */
public class CategoryCheckListener implements TreeSelectionListener {

	public CategoryCheckListener(NotificationActivity activity) {
	}

	@Override
	public void onCategoryPicked(Long categoryId) {
		// A config with no code list gets an empty one first, so the toggle below always has a
		// list.
		if (NotificationActivity.notifConfig.getCategCodes() == null) {
			NotificationActivity.notifConfig.setCategCodes(new ArrayList<String>());
		}
		List<String> codes = NotificationActivity.notifConfig.getCategCodes();
		// The picked id must be a key of the static categories map, otherwise get returns null and
		// getCode throws.
		String code = NotificationActivity.categories.get(categoryId).getCode();
		// remove returns true when the code was present, which makes this a toggle. With [A],
		// picking A gives []; picking A again gives [A]. Only the first copy of a duplicated code
		// is removed.
		if (!codes.remove(code)) {
			codes.add(code);
		}
		NotificationActivity.changed = true;
	}
}
