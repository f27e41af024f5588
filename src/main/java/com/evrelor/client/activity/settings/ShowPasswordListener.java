/*
 * The box's state is stored in the shared passwordVisible flag and applied as one input type to
 * the current, new and confirm fields.
 */
package com.evrelor.client.activity.settings;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * "Show password": the three password fields switch between plain and hidden text.
 */
public class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {

	public ShowPasswordListener(PasswordChangeActivity activity) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		PasswordChangeActivity.passwordVisible = checked;
		// The variation picks between visible and hidden password text within the text class.
		int type = InputType.TYPE_CLASS_TEXT | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
		for (EditText field : new EditText[] { PasswordChangeActivity.currentPasswordEdit, PasswordChangeActivity.newPasswordEdit, PasswordChangeActivity.confirmPasswordEdit }) {
			field.setInputType(type);
			// The cursor is put back at the end of each field's text after the input type changes.
			field.setSelection(field.getText().length());
		}
	}
}
