package com.evrelor.client.activity.task;

import android.view.View;
import android.widget.CompoundButton;

/**
 * "As soon as possible": checked, no date is asked, so the date button is disabled and its chooser
 * closed.
 */
public class AsapCheckListener implements CompoundButton.OnCheckedChangeListener {

	public AsapCheckListener(TaskNewActivity activity) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		TaskNewActivity.edited = true;
		TaskNewActivity.execDateButton.setEnabled(!checked);
		if (checked) {
			TaskNewActivity.dateChooser.setVisibility(View.GONE);
		}
	}
}
