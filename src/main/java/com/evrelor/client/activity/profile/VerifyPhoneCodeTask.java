package com.evrelor.client.activity.profile;

import android.app.Activity;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.evrelor.checkContact.IEvrelorCheckPhoneCode;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.priretec.fwk.task.BaseTask;

import org.restlet.resource.ClientResource;

/**
 * Sends the typed SMS code; a right code marks the phone verified.
 */
public class VerifyPhoneCodeTask extends BaseTask {

    private ProfileCheckContactActivity activity;
    private String code;

    public VerifyPhoneCodeTask(ProfileCheckContactActivity owner, ProfileCheckContactActivity host, int spinnerRes) {
        super(owner, host, spinnerRes);
        activity = owner;
        code = ProfileCheckContactActivity.codeEditText.getText().toString().trim();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return new ClientResource(UrlBuilder.build(IEvrelorCheckPhoneCode.class)).wrap(IEvrelorCheckPhoneCode.class).checkCode(code);
    }

    @Override
    protected void onSuccess(Object result) {
        activity.unlockClicks();
        if (Boolean.TRUE.equals(result)) {
            ProfileCheckContactActivity.user.setPhoneCheck(true);
            ProfileCheckContactActivity.resultCode = Activity.RESULT_OK;
            activity.bindContact();
        } else {
            activity.showAlert(Integer.valueOf(-1), R.string.common_label_error, R.string.profile_check_phone_code_wrong_label, new int[]{R.string.common_label_ok});
        }
    }

    @Override
    protected void onFailure(Exception e) {
        activity.unlockClicks();
        super.onFailure(e);
    }
}
