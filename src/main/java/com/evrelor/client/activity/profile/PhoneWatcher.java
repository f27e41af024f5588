/*
 * Phone-number watcher that first lets ValidationWatcher mark the form changed, then compares the
 * typed text with the stored user's phone number.
 */
package com.evrelor.client.activity.profile;

import com.evrelor.client.R;

import android.text.Editable;

/**
 * Marks the form changed; editing a verified phone number asks whether to drop its verification.
 */
public class PhoneWatcher extends ValidationWatcher {

	private ProfileEditActivity activity;

	public PhoneWatcher(ProfileEditActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// The dialog appears only while the stored phone is still verified and the text differs
		// from it. Typing back the exact stored number raises nothing, but every other keystroke
		// raises the dialog again for as long as the verified flag stays true.
		if (ProfileEditActivity.user.getPhoneCheck() && !s.toString().equals(ProfileEditActivity.user.getPhoneNumber())) {
			activity.showDialog(ProfileEditActivity.ASK_FOR_RESET_PROFILE, R.string.common_label_warning,
					R.string.profile_dialog_reset_phone_check, new int[] { R.string.common_label_ok, R.string.common_label_cancel });
		}
	}
}
