package com.evrelor.client.activity.core;

import com.evrelor.client.R;

/**
 * Tells the user that the password and its confirmation differ, and lets the form be sent again.
 */
public class PasswordMismatchRunnable implements Runnable {

    private SignUpActivity activity;

    public PasswordMismatchRunnable(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
        SignUpActivity.passwordField.setText("");
        SignUpActivity.confirmField.setText("");
        SignUpActivity.signUpButton.setEnabled(true);
        activity.showDialog(122, R.string.common_label_error, R.string.password_change_dialog_alert_error, new int[]{R.string.common_label_ok});
    }
}
