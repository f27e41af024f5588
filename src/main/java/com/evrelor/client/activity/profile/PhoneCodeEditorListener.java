package com.evrelor.client.activity.profile;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the code field sends the code.
 */
public class PhoneCodeEditorListener implements TextView.OnEditorActionListener {

    private ProfileCheckContactActivity activity;

    public PhoneCodeEditorListener(ProfileCheckContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.submitPhoneCode();
        return true;
    }
}
