package com.evrelor.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.evrelor.client.AppRun;

import org.robolectric.shadows.ShadowDialog;

/** What the older screens' tests do on a screen: type, wait for the app's dialog, answer it. */
public class V1Screens {

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for a new dialog with a message and gives that message. */
    public static String message() {
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Chooses the given button of the dialog on screen. */
    public static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
