/*
 * Creates the account from SignUpActivity's static mail and encrypted password, and receives the
 * stored LoginPwd back. The static signUpInProgress flag is raised when the request starts and
 * lowered on both success and error; FormPrefillRunnable reads it to decide whether the button is
 * enabled. After success, the reply's id becomes the user id and the session is saved with the
 * stay-logged-on choice. The cached current user is reset before dialog 126 shows.
 */
package com.evrelor.client.activity.core;

import com.evrelor.client.R;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.security.ISecurityAddUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.server.security.model.model.LoginPwd;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Creates the account, saves its session and tells the user (dialog 126, which opens the profile
 * form).
 */
public class SignUpTask extends BackgroundTask<com.evrelor.client.reslet.object.LoginPwd> {

    private SignUpActivity activity;

    public SignUpTask(SignUpActivity owner, SignUpActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        activity = owner;
    }

    @Override
    protected com.evrelor.client.reslet.object.LoginPwd doInBackground() throws Exception {
        // The flag is raised inside doInBackground, so it becomes true only once the request
        // itself starts.
        SignUpActivity.signUpInProgress = true;
        return new ClientResource(UrlBuilder.build(ISecurityAddUser.class)).wrap(ISecurityAddUser.class)
                .addNewUserLoginPwd(new LoginPwd(SignUpActivity.email, SignUpActivity.encryptedPassword));
    }

    @Override
    protected void onSuccess(com.evrelor.client.reslet.object.LoginPwd result) {
        SignUpActivity.signUpInProgress = false;
        // The id is taken from the reply, since it exists only once the server has created the
        // account.
        SignUpActivity.userId = result.getId();
        SessionManager.getInstance(activity).saveSession(new UserSession(SignUpActivity.userId, SignUpActivity.email,
                SignUpActivity.encryptedPassword, SignUpActivity.stayLoggedOnBox.isChecked()));
        CurrentUserProvider.reset();
        activity.showDialog(126, R.string.common_label_information, R.string.signup_dialog_info_created, new int[]{R.string.common_label_ok});
    }

    @Override
    protected void onError(Exception e) {
        SignUpActivity.signUpInProgress = false;
        super.onError(e);
    }
}
