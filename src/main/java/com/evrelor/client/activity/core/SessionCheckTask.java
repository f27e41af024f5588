/*
 * Sends the stored session's mail and password to the login service at start-up. A non-null id is
 * copied into MainActivity.userId and the cached current user is reset. Home then starts with
 * MainActivity.pendingNotification and this screen finishes. A null id calls routeToLogin instead.
 * On error, only a ResourceException whose status is a connector error gets the retry dialog.
 * Every other failure gets the internal-error dialog.
 */
package com.evrelor.client.activity.core;

import com.evrelor.client.R;
import com.evrelor.client.activity.home.HomeActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.security.ISecurityLogin;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.server.security.model.model.LoginPwd;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Logs in again with the stored session. Accepted: home opens with the pending notification.
 * Refused: the login choices show. Unreachable server: retry (102) or restart (101) dialog.
 */
public class SessionCheckTask extends BackgroundTask<Long> {

    private MainActivity activity;
    private UserSession session;

    public SessionCheckTask(MainActivity owner, MainActivity host, int spinnerRes, UserSession session) {
        super(owner, spinnerRes);
        activity = owner;
        this.session = session;
    }

    @Override
    protected Long doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(ISecurityLogin.class)).wrap(ISecurityLogin.class)
                .login(new LoginPwd(session.getEmail(), session.getPassword()));
    }

    @Override
    protected void onSuccess(Long result) {
        if (result == null) {
            activity.routeToLogin();
            return;
        }
        MainActivity.userId = result;
        CurrentUserProvider.reset();
        HomeActivity.startFromNotification(activity, MainActivity.pendingNotification);
        // Finishing removes this start screen, so going back from home does not return to it.
        activity.finish();
    }

    @Override
    protected void onError(Exception e) {
        // super.onError is not called, so one of these two dialogs is the only error feedback the
        // user gets.
        if (e instanceof ResourceException && ((ResourceException) e).getStatus().isConnectorError()) {
            activity.showDialog(102, R.string.common_label_error, R.string.common_server_error_communication_message, new int[]{R.string.common_label_retry});
        } else {
            activity.showDialog(101, R.string.common_label_error, R.string.common_server_error_internal_message, new int[]{R.string.common_label_ok});
        }
    }
}
