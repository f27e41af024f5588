package com.priretec.fwk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.priretec.fwk.ui.dialog.DialogHost;

/**
 * Base of the screens: shows dialogs and locks clicks while a request runs.
 * Its methods are public so the screens' tasks and helpers, in other packages, reach them.
 */
public abstract class BaseActivity extends Activity implements DialogHost {

    private boolean loading;

    /** Locks the screen's clicks while a request runs; the request's task shows the spinner. */
    public void showLoading() {
        loading = true;
    }

    /** Unlocks the clicks; the framework's tasks call it when they end. */
    public void hideLoading() {
        loading = false;
    }

    /** False while a request runs. */
    public boolean isClickAllowed() {
        return !loading;
    }

    @Override
    public void showDialog(int id, int titleRes, int messageRes, int[] buttonLabelRes, Object... messageArgs) {
        DialogHost.show(this, id, titleRes, messageRes, buttonLabelRes, messageArgs, this::onDialogConfirmed, this::onDialogCancelled);
    }

    /** The first button of dialog id was chosen. */
    protected void onDialogConfirmed(int id) {
    }

    /** Another button of dialog id was chosen. */
    protected void onDialogCancelled(int id) {
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
