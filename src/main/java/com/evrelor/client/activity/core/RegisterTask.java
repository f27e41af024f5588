/*
 * Asks the security service whether the mail given at construction may be used as a login. Only a
 * TRUE answer moves the sign-up on through verifyAndRegister; anything else shows dialog 124 with
 * the mail-taken message.
 */
package com.evrelor.client.activity.core;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.security.ISecurityCheck;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Asks whether the mail is still free as a login: if so, the sign-up goes on.
 */
public class RegisterTask extends BackgroundTask<Boolean> {

    private SignUpActivity activity;
    private String email;

    public RegisterTask(SignUpActivity owner, SignUpActivity host, int spinnerRes, String email) {
        super(owner, spinnerRes);
        activity = owner;
        this.email = email;
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(ISecurityCheck.class)).wrap(ISecurityCheck.class).userLogin(email);
    }

    @Override
    protected void onSuccess(Boolean result) {
        // Boolean.TRUE.equals keeps a null answer from being unboxed and sends it to the taken
        // dialog, as it does with false.
        if (Boolean.TRUE.equals(result)) {
            activity.verifyAndRegister();
        } else {
            activity.showDialog(124, R.string.common_label_error, R.string.signup_dialog_error_email_taken, new int[]{R.string.common_label_ok});
        }
    }

}
