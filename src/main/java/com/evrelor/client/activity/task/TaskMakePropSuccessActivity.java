/*
 * Shows a confirmation message after a proposal and hands RESULT_OK back to its caller when the
 * user goes back. launch stores the task statically, builds the message from the task owner's
 * short name and starts the screen with request code 520. onCreate binds the shared action bar to
 * this screen and displays that message from the intent. TaskMakePropActivity finishes itself when
 * a screen started with code 520 returns.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class TaskMakePropSuccessActivity extends BaseActivity implements ActionBarListener {
    private static EvrelorTask task = null;

    /**
     * Request code 520 is the value TaskMakePropActivity checks in onActivityResult, so the two
     * must change together. task is stored statically; the message shown by onCreate travels in
     * the intent.
     */
    public static void launch(Activity pLaunchingActivity, EvrelorTask pEvrelorTask) {
        Intent lIntent = new Intent(pLaunchingActivity.getApplicationContext(), TaskMakePropSuccessActivity.class);
        task = pEvrelorTask;
        // The message is formatted with the launching activity's resources before the start, so
        // onCreate needs neither the task nor the owner's name.
        lIntent.putExtra("message", pLaunchingActivity.getResources().getString(
                R.string.task_make_prop_success_message_label, pEvrelorTask.getUserOwnerShortName()));
        pLaunchingActivity.startActivityForResult(lIntent, 520);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task_make_prop_success);

        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.task_make_prop_success_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(false);
        ActionBarManager.getInstance().setBackVisible(true);
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.task_make_prop_success_action_bar_label));
        ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
        ActionBarManager.getInstance().refresh();

        // A start without the message extra yields null here, since getStringExtra returns null
        // for a missing key.
        String lTaskTitleString = getIntent().getStringExtra("message");
        ((TextView) findViewById(R.id.task_make_prop_success_content_text_view)).setText(lTaskTitleString);

    }

    @Override
    public void onActionBarItemSelected(Integer pItemId) {
        switch (pItemId) {
            case R.id.action_bar_help:
                // Opens tutorial 6, the same one the proposal screen's help action opens.
                TutorialActivity.start(this, 6);

                break;
        }

    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    @Override
    public void onActionBarHome() {
    }

    /**
     * Unlike the proposal screen, this does not check isClickAllowed; both the back key and
     * onActionBarBack finish with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

}
