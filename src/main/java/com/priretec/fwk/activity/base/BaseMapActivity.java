package com.priretec.fwk.activity.base;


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
    public void showDialog(int id, int titleRes, int messageRes, int[] buttonLabelRes, Object... messageArgs) {
        DialogHost.show(this, id, titleRes, messageRes, buttonLabelRes, messageArgs, this::onDialogConfirmed, this::onDialogCancelled);
    }

    protected void onDialogConfirmed(int id) {
    }

    protected void onDialogCancelled(int id) {
    }
}
