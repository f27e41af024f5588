/*
 * Sends the mail and encrypted password held in LogInActivity's static fields to the login
 * service, which returns a user id or null. A null id shows the wrong-credentials dialog. A real
 * id is stored in LogInActivity.userId and saved into the session together with the stay-logged-on
 * choice. Then the cached current user is reset and home opens.
 */
package com.evrelor.client.activity.core;

import com.evrelor.client.R;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.security.ISecurityLogin;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.server.security.model.model.LoginPwd;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Logs in with the typed mail and hashed password; on success saves the session and opens home.
 */
public class LoginTask extends BackgroundTask<Long> {

    private LogInActivity activity;

    public LoginTask(LogInActivity owner, LogInActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        activity = owner;
        // The button is turned off in the constructor, before the request starts, so it can't be
        // pressed again while the login runs. onSuccess and onError both turn it back on.
        LogInActivity.loginButton.setEnabled(false);
    }

    @Override
    protected Long doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(ISecurityLogin.class)).wrap(ISecurityLogin.class)
                .login(new LoginPwd(LogInActivity.email, LogInActivity.encryptedPassword));
    }

    @Override
    protected void onSuccess(Long result) {
        LogInActivity.loginButton.setEnabled(true);
        // A null id is treated as wrong credentials. The button is already enabled again, so the
        // user can correct the fields and retry.
        if (result == null) {
            activity.showDialog(132, R.string.common_label_error, R.string.login_dialog_error_wrong_credentials, new int[]{R.string.common_label_ok});
            return;
        }
        LogInActivity.userId = result;
        SessionManager.getInstance(activity).saveSession(new UserSession(LogInActivity.userId, LogInActivity.email,
                LogInActivity.encryptedPassword, LogInActivity.stayLoggedOnBox.isChecked()));
        // The reset happens only after the new session is saved and before home opens.
        CurrentUserProvider.reset();
        activity.openHome();
    }

    @Override
    protected void onError(Exception e) {
        LogInActivity.loginButton.setEnabled(true);
        super.onError(e);
    }
}
