/*
 * Shows that a proposal on a task was cancelled. start() stores the task and the proposal in
 * static fields and opens this screen with request code 920. onCreate loads the current user, sets
 * up the action bar and closes the screen if either stored object is missing. Otherwise it shows
 * the category, the lower-cased execution date, the owner's short name and the cancel comment in
 * quotes. A thank-you line appears when the current user handles the task.
 */
package com.evrelor.client.activity.fromNotif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.SimpleDateFormat;

public class NotifTaskPropCanceledActivity extends BaseActivity implements ActionBarListener {

	/**
	 * These static fields are set by start() and read by onCreate. Nothing here clears them, so
	 * they keep the last values passed in.
	 */
	private static EvrelorTask notifiedTask = null;
	private static EvrelorTaskProp taskProp = null;
	/**
	 * Reloaded from CurrentUserProvider on every creation; it can be null when there is no current
	 * user.
	 */
	private static EvrelorUser currentUser = null;

	/**
	 * Launch this activity
	 * 
	 * @param aFromActivity
	 * @param task
	 * @param taskPropCanceled
	 */
	public static void start(Activity aFromActivity, EvrelorTask task, EvrelorTaskProp taskPropCanceled) {
		Intent intent = new Intent(aFromActivity.getApplicationContext(), NotifTaskPropCanceledActivity.class);
		notifiedTask = task;
		taskProp = taskPropCanceled;
		// The caller receives results under request code 920.
		aFromActivity.startActivityForResult(intent, 920);
	}

	@Override
	public void onActionBarBack() {
		onBackPressed();
	}

	@Override
	public void onActionBarHome() {
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onActionBarItemSelected(Integer aActionBarActionId) {
		switch (aActionBarActionId.intValue()) {
			case R.id.action_bar_help:
				TutorialActivity.start(this, 6);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load screen layout
		setContentView(R.layout.screen_notif_task_prop_canceled);
		// The user is read before the null checks below, so it is loaded even when the screen then
		// closes at once.
		currentUser = CurrentUserProvider.getInstance(this).getCurrentUser();
		// build action bar and load parameters
		ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.notif_task_prop_canceled_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setLogoVisible(false);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.notif_task_prop_canceled_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();

		// The task and proposal are set by start() in this process; without them the screen closes.
		if (notifiedTask == null || taskProp == null) {
			finish();
			return;
		}
		String categorTaskName = CategoryProvider.getInstance(this).getCategoryName(notifiedTask.getCategoryId());
		((TextView) findViewById(R.id.notif_task_prop_canceled_category_text_view)).setText(categorTaskName);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_notif_canceled));
		String formatedDate = simpleDateFormat.format(notifiedTask.getTimeExecDate());
		((TextView) findViewById(R.id.notif_task_prop_canceled_exec_date_text_view)).setText(formatedDate.toLowerCase());

		((TextView) findViewById(R.id.notif_task_prop_canceled_content_text_view))
				.setText(getString(R.string.notif_task_prop_canceled_content_label, notifiedTask.getUserOwnerShortName()));
		((TextView) findViewById(R.id.notif_task_prop_canceled_message_text_view))
				.setText("\"" + taskProp.getCancelComment() + "\"");
		// The ids are compared as long values, so different boxed Long objects holding the same id
		// still match. A missing user or a missing handler id leaves the thank-you line hidden.
		if (currentUser != null && notifiedTask.getUserHandlerId() != null && currentUser.getId().longValue() == notifiedTask.getUserHandlerId().longValue()) {
			findViewById(R.id.notif_task_prop_canceled_thank_text_view).setVisibility(View.VISIBLE);
		}

	}

}
