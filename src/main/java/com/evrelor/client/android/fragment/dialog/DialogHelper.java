/*
 * Shows DialogFragments from an activity under one shared fragment tag, by default dismissing
 * whatever dialog that tag currently holds so only one stays on screen. Each new dialog is shown
 * through a transaction added to the back stack.
 */
package com.evrelor.client.android.fragment.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrelor.client.android.utils.logger.Log;

public abstract class DialogHelper {
    private static final String LOG_TAG = DialogHelper.class.getSimpleName();
    private static final String TAG_FRAGMENT_DIALOG = "fragment.tag.dialog";

    public static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        // Defaults to cleanup, so any dialog already shown under the tag is replaced.
        showDialog(activity, dialog, true);
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, boolean cleanup) {
        Log.v(LOG_TAG, "--> showDialog : " + dialog.getClass().getSimpleName() + " - closePrevious : " + cleanup);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (cleanup) {
            // remove previous dialog to not display multiples
            FragmentTransaction previousTransaction = fragmentManager.beginTransaction();
            // The shared tag finds the last dialog shown through this helper; it is cast to
            // DialogFragment to reach dismiss.
            Fragment previousDialog = fragmentManager.findFragmentByTag(TAG_FRAGMENT_DIALOG);
            if (previousDialog != null) {
                ((DialogFragment) previousDialog).dismiss();
            }
            previousTransaction.commit();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back stack entry lets the back key pop this transaction and so remove the dialog.
        transaction.addToBackStack(null);
        dialog.show(transaction, TAG_FRAGMENT_DIALOG);
    }

}
