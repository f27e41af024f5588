/*
 * The static sending flag is set on the calling thread and the address is read from the session
 * there. The request then runs on a new thread. Its outcome goes back through runOnUiThread, which
 * clears the flag and shows a toast, whichever way the request ended.
 */
package com.evrelor.client.activity.profile;

import android.widget.Toast;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.checkContact.IEvrelorSendMail;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.session.SessionManager;

import org.restlet.resource.ClientResource;

/**
 * Asks the server to send a verification link to the session's mail address; the call runs on its own thread and the user is told of the outcome.
 */
public class SendMailCodeTask implements Runnable {

    private final ProfileCheckContactActivity activity;

    public SendMailCodeTask(ProfileCheckContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileCheckContactActivity.sending = true;
        // The address is taken before the thread starts, so the worker never touches the session
        // or the context.
        final String address = SessionManager.getInstance(activity.getApplicationContext()).getSession().getEmail();
        new Thread() {
            @Override
            public void run() {
                Boolean sent;
                // Any exception counts as "not sent", so the UI step below always runs and the
                // flag is always cleared.
                try {
                    sent = new ClientResource(UrlBuilder.build(IEvrelorSendMail.class)).wrap(IEvrelorSendMail.class).sendMail(address);
                } catch (Exception e) {
                    sent = false;
                }
                // Only an explicit TRUE is success. A null reply gives done = false and shows the
                // error toast, just like a failure.
                final boolean done = Boolean.TRUE.equals(sent);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the UI thread for both outcomes, after the
                        // request has finished.
                        ProfileCheckContactActivity.sending = false;
                        Toast.makeText(activity, done ? R.string.profile_check_mail_sent_label : R.string.common_server_error_fonctional_message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
