/*
 * Lets screens built of support fragments show the framework's dialogs: showDialog hands them to
 * DialogHost.show, which reports the first button to onDialogConfirmed and any other to
 * onDialogCancelled, both empty until a screen overrides them.
 */
package com.priretec.fwk.activity.base;

import android.support.v4.app.FragmentActivity;

import com.priretec.fwk.ui.dialog.DialogHost;

/**
 * Base of the screens built of support fragments, with the framework's dialogs.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements DialogHost {

    @Override
    public void showDialog(int id, int titleRes, int messageRes, int[] buttonLabelRes, Object... messageArgs) {
        DialogHost.show(this, id, titleRes, messageRes, buttonLabelRes, messageArgs, this::onDialogConfirmed, this::onDialogCancelled);
    }

    protected void onDialogConfirmed(int id) {
    }

    protected void onDialogCancelled(int id) {
    }
}
