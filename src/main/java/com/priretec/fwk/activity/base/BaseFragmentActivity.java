package com.priretec.fwk.activity.base;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.priretec.fwk.ui.dialog.DialogHost;

/**
 * Base of the screens built of support fragments, with the framework's dialogs.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements DialogHost {

    @Override
    public void showDialog(final int id, int titleRes, int messageRes, int[] buttonLabelRes, Object... messageArgs) {
        DialogHost.show(this, titleRes, messageRes, buttonLabelRes, messageArgs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onDialogConfirmed(id);
                } else {
                    onDialogCancelled(id);
                }
            }
        });
    }

    protected void onDialogConfirmed(int id) {
    }

    protected void onDialogCancelled(int id) {
    }
}
