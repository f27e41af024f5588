package com.evrelor.client.android.activity;

import static com.evrelor.client.android.activity.TaskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Task details as its owner and others run it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

    @Rule
    public AppRun run = new AppRun();

    @org.junit.Before
    public void debug() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.evrelor.client.android.utils.logger.Log.setLogLevel(android.util.Log.WARN);
    }

    @Test
    public void ownerDeactivatesThenReactivatesForADay() throws Exception {
        State state = run.server.getState();
        State.User anna = user(state, "Anna", "Smith");
        State.Task task = state.addTask(anna, "Gardening", "Mow the lawn", 0, 48.85, 2.35, 40f);
        signIn(state, anna);
        Activity details = details(task.id);

        click(details, R.id.task_details_unactivate_button);
        answer(details, DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> !task.publicVisible);

        click(details, R.id.task_details_reactivate_button);
        AlertDialog reactivate = dialog(details);
        reactivate.findViewById(R.id.dialog_task_reactivate_date_24h_button).performClick();
        reactivate.findViewById(R.id.dialog_task_reactivate_button).performClick();
        AppRun.until(() -> task.publicVisible);
        assertEquals(System.currentTimeMillis() + 24 * 3600000L, task.limitExecDate, 60000);
        AppRun.until(() -> shown(details, R.id.task_details_unactivate_button));
        assertTrue(AppRun.texts(details).contains("\"Mow the lawn\""));
    }
}
