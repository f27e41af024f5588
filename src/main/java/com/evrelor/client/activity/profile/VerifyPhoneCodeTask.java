/*
 * The typed code is captured when the task is built. It is sent from the background, and onSuccess
 * either marks the phone verified and rebinds the contact views, or shows an error dialog.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.checkContact.IEvrelorCheckPhoneCode;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.app.task.BackgroundTask;

import org.restlet.resource.ClientResource;

/**
 * Sends the typed SMS code; a right code marks the phone verified.
 */
public class VerifyPhoneCodeTask extends BackgroundTask<Boolean> {

    private ProfileCheckContactActivity activity;
    private String code;

    public VerifyPhoneCodeTask(ProfileCheckContactActivity owner, ProfileCheckContactActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        activity = owner;
        // Read at construction so the background step never touches the view. Trimming means "
        // 1234 " is sent as "1234".
        code = ProfileCheckContactActivity.codeEditText.getText().toString().trim();
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorCheckPhoneCode.class)).wrap(IEvrelorCheckPhoneCode.class).checkCode(code);
    }

    @Override
    protected void onSuccess(Boolean result) {
        // A null reply counts as a wrong code, the same as false.
        if (Boolean.TRUE.equals(result)) {
            ProfileCheckContactActivity.user.setPhoneCheck(true);
            // The static result code is set here, so only a verified code turns it to RESULT_OK.
            ProfileCheckContactActivity.resultCode = Activity.RESULT_OK;
            // bindContact runs after the flag is set, so it sees the phone as verified.
            activity.bindContact();
        } else {
            // Dialog id -1 is used for this plain error notice.
            activity.showDialog(-1, R.string.common_label_error, R.string.profile_check_phone_code_wrong_label, new int[]{R.string.common_label_ok});
        }
    }

}
