/*
 * Sets the static sending flag, then requests the SMS on a new thread. The result is reported
 * through runOnUiThread, which clears the flag and shows a sent or error toast.
 */
package com.evrelor.client.activity.profile;

import android.widget.Toast;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.checkContact.IEvrelorSendSms;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Asks the server to send an SMS code to the user's phone; the call runs on its own thread and the user is told of the outcome.
 */
public class SendPhoneCodeTask implements Runnable {

    private final ProfileCheckContactActivity activity;

    public SendPhoneCodeTask(ProfileCheckContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileCheckContactActivity.sending = true;
        new Thread() {
            @Override
            public void run() {
                Boolean sent;
                try {
                    // Unlike the mail task, the phone number is read from the static user on the
                    // worker thread when the request is made, not when run() is called.
                    sent = new ClientResource(UrlBuilder.build(IEvrelorSendSms.class)).wrap(IEvrelorSendSms.class).sendSms(ProfileCheckContactActivity.user.getPhoneNumber());
                } catch (Exception e) {
                    sent = false;
                }
                // A null reply from the server is treated as a failure, the same as false.
                final boolean done = Boolean.TRUE.equals(sent);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the UI thread whatever the outcome.
                        ProfileCheckContactActivity.sending = false;
                        Toast.makeText(activity, done ? R.string.profile_check_phone_sent_label : R.string.common_server_error_fonctional_message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
