/*
 * The address is given when the task is built. A TRUE reply sets the static sent flag and shows
 * dialog id 322; a null or false reply shows dialog id -1 with an unknown-address message.
 */
package com.evrelor.client.activity.settings;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.security.ISecurityReinitPassword;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Asks for a password reset mail; once sent, dialog 322 tells the user.
 */
public class PasswordResetTask extends BackgroundTask<Boolean> {

	private final PasswordReInitActivity screen;
	private final String mail;

	public PasswordResetTask(PasswordReInitActivity owner, PasswordReInitActivity host, int spinnerRes, String mail) {
		super(owner, spinnerRes);
		screen = owner;
		this.mail = mail;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		// The mail passed to the constructor is sent unchanged.
		return new ClientResource(UrlBuilder.build(ISecurityReinitPassword.class)).wrap(ISecurityReinitPassword.class).reinitPassword(mail);
	}

	@Override
	protected void onSuccess(Boolean result) {
		// Only an explicit TRUE is success; null falls to the error dialog.
		if (Boolean.TRUE.equals(result)) {
			// The flag is set before the dialog is shown.
			PasswordReInitActivity.sent = true;
			// Id 322 tells this dialog apart from the -1 error dialog below.
			screen.showDialog(322, R.string.common_label_information, R.string.password_reinit_dialog_sent, new int[]{R.string.common_label_ok});
		} else {
			screen.showDialog(-1, R.string.common_label_error, R.string.password_reinit_dialog_unknown, new int[]{R.string.common_label_ok});
		}
	}
}
