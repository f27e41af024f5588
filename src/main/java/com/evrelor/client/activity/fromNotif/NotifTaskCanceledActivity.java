/*
 * Shows the details of a cancelled task. start() stores the task in a static field and opens this
 * screen for a result with request code 910. onCreate closes the screen at once when no task is
 * stored. Otherwise it sets up the action bar with back and help actions and fills in the category
 * name, the formatted execution date and the owner's short name. A thank-you line is shown only
 * when the current user is the task's handler.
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
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.SimpleDateFormat;

public class NotifTaskCanceledActivity extends BaseActivity implements ActionBarListener {
	
	/**
	 * Static field that passes the task from start() to onCreate. Nothing here clears it, so a
	 * later creation shows whichever task was passed last.
	 */
	private static EvrelorTask notifiedTask = null;
	
	/**
	 * Launch this activity
	 * @param aFromActivity  
	 * @param taskCancel
	 */
	public static void start(Activity aFromActivity, EvrelorTask taskCancel) {
		Intent intent = new Intent(aFromActivity.getApplicationContext(), NotifTaskCanceledActivity.class);
		notifiedTask = taskCancel;
		// The caller receives results under request code 910; the other notification screens use
		// 920 and 930.
		aFromActivity.startActivityForResult(intent, 910);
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
				// Passes the same tutorial value, 6, as the proposal-cancelled screen.
				TutorialActivity.start(this, 6);
				break;
			default : break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The task exists only if start() ran in this process; without it nothing is laid out and
		// the screen closes.
		if (notifiedTask != null) {
			// load screen layout
			setContentView(R.layout.screen_notif_task_canceled);
	
			// build action bar and load parameters
			ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.notif_task_canceled_action_bar));
			ActionBarManager.getInstance().setListener(this);
			ActionBarManager.getInstance().setLogoVisible(false);
			ActionBarManager.getInstance().setBackVisible(true);
			ActionBarManager.getInstance().setTitle(getResources().getString(R.string.notif_task_canceled_action_bar_label));
			ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
			ActionBarManager.getInstance().refresh();
			
			// With no category id the lookup is skipped and the label is cleared to an empty
			// string.
			if (notifiedTask.getCategoryId() != null) {
				String categorTaskName = CategoryProvider.getInstance(this).getCategoryName(notifiedTask.getCategoryId());
				((TextView) findViewById(R.id.notif_task_canceled_category_text_view)).setText(categorTaskName);
			} else {
				((TextView) findViewById(R.id.notif_task_canceled_category_text_view)).setText("");
			}
			
			// The date pattern comes from a string resource, so it can change through resources
			// without a code edit.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_notif_canceled));
			String formatedDate = simpleDateFormat.format(notifiedTask.getTimeExecDate());			
			((TextView) findViewById(R.id.notif_task_canceled_exec_date_text_view)).setText(formatedDate);
	
			((TextView) findViewById(R.id.notif_task_canceled_content_text_view)).setText(getString(R.string.notif_task_canceled_content_label, notifiedTask.getUserOwnerShortName()));
			
			EvrelorUser user = CurrentUserProvider.getInstance(getApplicationContext()).getCurrentUser();
			// Both ids are compared as long values, not as Long objects, so equal ids match even
			// when they are different boxed instances. The check is skipped when there is no user
			// or no handler id.
			if (user != null && notifiedTask.getUserHandlerId() != null && user.getId().longValue() == notifiedTask.getUserHandlerId().longValue()){
				findViewById(R.id.notif_task_canceled_thank_text_view).setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}
	}

}
