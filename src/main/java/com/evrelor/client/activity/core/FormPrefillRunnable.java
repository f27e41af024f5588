package com.evrelor.client.activity.core;

/**
 * Sets the sign-up form's starting state: "stay logged on" checked, and the button enabled unless
 * a sign-up is still running.
 */
public class FormPrefillRunnable implements Runnable {

    private SignUpActivity activity;

    public FormPrefillRunnable(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SignUpActivity.stayLoggedOnBox.setChecked(true);
        SignUpActivity.signUpButton.setEnabled(!SignUpActivity.signUpInProgress);
    }
}
