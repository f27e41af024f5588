package com.priretec.fwk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A screen that shows the framework's dialogs: an id, a title, a message and up to three buttons.
 * The first button confirms the dialog, the others cancel it; the host hears which through its callbacks.
 */
public interface DialogHost {

    /**
     * @param messageArgs when given, the message is formatted with them
     */
    void showDialog(int id, int titleRes, int messageRes, int[] buttonLabelRes, Object... messageArgs);

    /**
     * Builds and shows the dialog for a host; listener gets {@link DialogInterface#BUTTON_POSITIVE} for the first
     * button.
     */
    static void show(Activity activity, int titleRes, int messageRes, int[] buttonLabelRes, Object[] messageArgs,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleRes).setCancelable(false)
                .setMessage(messageArgs != null && messageArgs.length > 0 ? activity.getString(messageRes, messageArgs)
                        : activity.getString(messageRes));
        builder.setPositiveButton(buttonLabelRes[0], listener);
        if (buttonLabelRes.length > 1) {
            builder.setNegativeButton(buttonLabelRes[1], listener);
        }
        if (buttonLabelRes.length > 2) {
            builder.setNeutralButton(buttonLabelRes[2], listener);
        }
        builder.show();
    }
}
