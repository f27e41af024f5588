/*
 * Any editor action on the address field hides the keyboard, marks the form edited, clears the old
 * map image and asks the activity to locate the typed address. It returns true for every action
 * id.
 */
package com.evrelor.client.activity.task;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard's action key on the address field does what the address button does.
 */
public class AddressEditorListener implements TextView.OnEditorActionListener {

	private TaskNewActivity activity;

	public AddressEditorListener(TaskNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, so it does not cover the map preview that locating
		// produces.
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		TaskNewActivity.edited = true;
		// The previous map image is cleared before the lookup, so a map of the old address is not
		// left showing.
		TaskNewActivity.addressImage.setImageBitmap(null);
		activity.locateAddress();
		return true;
	}
}
