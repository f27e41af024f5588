package com.priretec.fwk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.function.IntConsumer;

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
     * Builds and shows dialog id for a host: the first button calls confirmed with the id, the others cancelled.
     */
    static void show(Activity activity, final int id, int titleRes, int messageRes, int[] buttonLabelRes, Object[] messageArgs,
            final IntConsumer confirmed, final IntConsumer cancelled) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    confirmed.accept(id);
                } else {
                    cancelled.accept(id);
                }
            }
        };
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
