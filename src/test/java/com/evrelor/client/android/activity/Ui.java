package com.evrelor.client.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Taps and reads on the screens of the connect tests. */
class Ui {

    private static AlertDialog shown;

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page shown in the activity's main container. */
    static Fragment page(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Waits for a dialog to show and gives its texts and button labels, each followed by '|'. */
    static String dialog() {
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        List<TextView> views = new ArrayList<>();
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), views, TextView.class);
        StringBuilder texts = new StringBuilder();
        for (TextView view : views) texts.append(view.getText()).append('|');
        shown = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return texts.toString();
    }

    /** Taps a button of the dialog last read. */
    static void answer(int which) {
        shown.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the item of the main menu drawer with this label. */
    static void menu(Activity main, int label) {
        List<ListView> lists = new ArrayList<>();
        collect(main.getWindow().getDecorView(), lists, ListView.class);
        ListView drawer = lists.get(0);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (main.getString(label).equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View view, List<T> found, Class<?> type) {
        if (type.isInstance(view) && (!(view instanceof TextView) || ((TextView) view).length() > 0)) found.add((T) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found, type);
        }
    }

    /** Waits for the activity to finish and gives its result code. */
    static int result(Activity activity) {
        AppRun.until(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }
}
