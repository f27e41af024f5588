/*
 * Confirmation screen shown after a task is posted, offering to open the posted task's details
 * either plainly or with the share flag set. start stores the task in a static field before
 * launching with request code 520, so openTaskDetails reads it from that field rather than from
 * the intent. Each button calls TaskDetailsActivity.startForShare with the task id and then closes
 * this screen; back and the action bar cross close it directly. TaskPreviewActivity reacts to any
 * return for request 520 by setting RESULT_OK and finishing.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class TaskPostSuccessActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
	private static EvrelorUser user=null;
	/**
	 * Set only by start, not from the intent, and it keeps its value after this screen closes.
	 */
	private static EvrelorTask task=null;
	
	//
	// Static
	//
	public static void start(Activity activity, EvrelorTask taskKey) {
		Intent intent=new Intent(activity.getApplicationContext(), TaskPostSuccessActivity.class);
		task=taskKey;
		activity.startActivityForResult(intent, 520);
	}

	//
	// Override Activity
	//
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//** Layout
		setContentView(R.layout.screen_task_post_success);
		
		//** raw data
		user=CurrentUserProvider.getInstance(this).getCurrentUser();
		
		//** Action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.task_post_success_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setOkButtonVisible(false);
		ActionBarManager.getInstance().setCancelButtonVisible(true);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.task_post_success_action_bar_label));
		
		//** Help button
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		
		//** Build action bar
		ActionBarManager.getInstance().refresh();
		
		findViewById(R.id.task_post_success_share_button).setOnClickListener(this);
		findViewById(R.id.task_post_success_share_facebook_button).setOnClickListener(this);
	}
	
	//
	// Private
	//
	private void openTaskDetails(boolean doShare) {
		// When no task was stored, nothing happens and the screen stays open.
		if (task!=null) {
			TaskDetailsActivity.startForShare(this, task.getId(), doShare);
			// Finishing returns to the caller, whose request 520 handling then closes the preview
			// as well.
			finish();
		}
	}
	
	//
	// Override Options menu
	//
	@Override
	public void onActionBarItemSelected(Integer menuId) {
		// isClickAllowed gates the action; help opens tutorial 2, as on the other task screens.
		if (isClickAllowed()) {
			switch (menuId) {
			case R.id.action_bar_help:
				TutorialActivity.start(this, 2);
				break;
			default:
				break;
			}
		}
	}

	//
	// Override ActionBar cross/ok clicks
	//
	@Override
	public void onActionBarCancel() {
		onBackPressed();
	}
	
	@Override
	public void onActionBarOk() {
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		if (isClickAllowed()) {
			switch (view.getId()) {
			case R.id.task_post_success_share_button:
				openTaskDetails(false);
				break;
			case R.id.task_post_success_share_facebook_button:
				openTaskDetails(true);
				break;
			default:
				break;
			}
		}
	}
}
