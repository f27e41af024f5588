package com.priretec.fwk.activity.base;

import android.content.DialogInterface;

import com.google.android.maps.MapActivity;
import com.priretec.fwk.ui.dialog.DialogHost;

/**
 * Base of the screens that host a map (and show no route), with the framework's dialogs.
 */
public abstract class BaseMapActivity extends MapActivity implements DialogHost {

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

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
