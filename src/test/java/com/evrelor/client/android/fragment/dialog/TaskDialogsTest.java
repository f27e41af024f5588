/*
 * Checks two dialog fragments inside a bare Robolectric activity: a congratulations dialog whose
 * share buttons start outside activities and whose close runs a callback, and a category grid that
 * reports the tapped category. The show helper commits each dialog and drains the main looper
 * before reading its AlertDialog. Because of that drain, every view lookup and click in the tests
 * works on a dialog that is already laid out.
 */
package com.evrelor.client.android.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrelor.client.R;

import com.evrelor.client.android.activity.TaskRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs offered to the screens: congratulations with sharing, and the category grid. */
@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {

    /**
     * Rule from TaskRun that prepares the app for these screen tests.
     */
    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    /**
     * Returns the live AlertDialog, so the caller can click its views directly.
     */
    private static AlertDialog show(FragmentActivity screen, android.support.v4.app.DialogFragment dialog) {
        DialogHelper.showDialog(screen, dialog);
        // The fragment transaction is queued on the main looper, and getDialog stays null until
        // this idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void congratsSharesTheTaskOrGoesOn() {
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        // A one-element array lets the lambdas bump a counter that they could not reassign if it
        // were a captured local.
        int[] went = new int[1];
        // Task id 7 and a title make the dialog show its share row.
        AlertDialog shared = show(screen, CongratsTaskDialog.newInstance(7L, "Anna needs help", () -> went[0]++));
        shared.findViewById(R.id.dialog_congrats_task_share_button).performClick();
        // The generic share button starts an ACTION_SEND chooser whose text is the task title
        // followed by the app's link.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Anna needs help https://www.evrelor.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        // A fresh dialog is shown, so the second share button is tested on a new instance.
        shared = show(screen, CongratsTaskDialog.newInstance(7L, "Anna needs help", () -> went[0]++));
        shared.findViewById(R.id.dialog_congrats_task_share_twitter_button).performClick();
        // The microblog share opens a URL whose text query parameter prefixes the title with the
        // app's handle.
        assertEquals("@evrelor Anna needs help", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("text"));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither share tap ran the close callback.
        assertEquals(0, went[0]);

        // without a text there is nothing to share; closing goes on
        AlertDialog plain = show(screen, CongratsTaskDialog.newInstance(null, null, () -> went[0]++));
        // With a null id and title, the share row is GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.dialog_congrats_task_share_layout).getVisibility());
        // Cancelling is what runs the callback, once, after the looper drains.
        plain.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, went[0]);
    }

    @Test
    public void categoryGridReportsTheTappedCategory() {
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        List<Integer> chosen = new ArrayList<>();
        // Initial selection 3, and a callback that records every value it receives.
        AlertDialog grid = show(screen, SelectCategoryDialog.newInstance(3, new SelectCategoryDialog.SelectCategoryCallback() {
            @Override
            public void onValidate(Integer categoryId) {
                chosen.add(categoryId);
            }
        }));
        // The grid sits somewhere inside the dialog's decor view, so it is found by a tree search.
        GridView categories = (GridView) find(grid.getWindow().getDecorView());
        // Position 3 of the adapter is labelled Transport, but the reported id is 7, so position
        // and category id differ.
        View transport = categories.getAdapter().getView(3, null, categories);
        assertEquals("Transport", ((TextView) transport).getText().toString());
        // The tap is delivered with position 3 and row id 3.
        categories.performItemClick(transport, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(7), chosen.get(0));
        // After one tap the callback has run a second time with null, and get(1) would throw if
        // that second call never happened.
        assertNull(chosen.get(1));
    }

    /**
     * Depth-first search that returns the first GridView reached, or null when the subtree has
     * none.
     */
    private static View find(View view) {
        if (view instanceof GridView) return view;
        // The instanceof test inside the loop condition means a leaf view runs no iterations and
        // ends in the null return.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
