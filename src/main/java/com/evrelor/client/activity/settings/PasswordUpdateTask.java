package com.evrelor.client.activity.settings;

import android.widget.Toast;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.security.ISecurityChangePassword;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.data.ChallengeScheme;
import org.restlet.resource.ClientResource;

/**
 * Sends the new password hash (the caller named by its login and current hash); once changed, the
 * session keeps the new hash and the screen closes.
 */
public class PasswordUpdateTask extends BackgroundTask<Boolean> {

	private final String newHash;

	public PasswordUpdateTask(PasswordChangeActivity owner, PasswordChangeActivity host, int spinnerRes, String newHash) {
		super(owner, spinnerRes);
		this.newHash = newHash;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		// The password change carries no user id: the caller is named by its login and current
		// password hash, sent as HTTP Basic credentials and not in the URL.
		ClientResource resource = new ClientResource(UrlBuilder.build(ISecurityChangePassword.class));
		resource.setChallengeResponse(ChallengeScheme.HTTP_BASIC, PasswordChangeActivity.user.getEmail(), PasswordChangeActivity.user.getPassword());
		return resource.wrap(ISecurityChangePassword.class).change(newHash);
	}

	@Override
	protected void onSuccess(Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			PasswordChangeActivity.user.setPassword(newHash);
			SessionManager.getInstance(activity).saveSession(PasswordChangeActivity.user);
			Toast.makeText(activity, R.string.password_change_done_label, Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			((PasswordChangeActivity) activity).showDialog(-1, R.string.common_label_error, R.string.common_server_error_fonctional_message, new int[]{R.string.common_label_ok});
		}
	}
}
