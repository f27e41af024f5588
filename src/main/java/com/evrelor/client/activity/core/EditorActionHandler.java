package com.evrelor.client.activity.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the password field logs in.
 */
public class EditorActionHandler implements TextView.OnEditorActionListener {

    private LogInActivity activity;

    public EditorActionHandler(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.attemptLogin();
        return true;
    }
}
