/*
 * Lets the user extend an expired task by a chosen number of days, or simply close the screen.
 * start() stores the task statically and opens the screen with request code 930. onCreate always
 * loads the layout and action bar. With a stored task, it fills in the category, date and owner
 * and wires the validate button. Without one, it shows a too-late message and hides the button,
 * the details and the choices. A validate tap reads the checked radio button, and either launches
 * an ExtendExpiryTask behind a loading indicator or finishes.
 */
package com.evrelor.client.activity.fromNotif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.service.provider.CategoryProvider;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.SimpleDateFormat;

public class NotifTaskExpiredActivity extends BaseActivity implements OnClickListener, ActionBarListener {

	/**
	 * Unlike the other notification screens, this field is package-visible rather than private. It
	 * is set by start() and never cleared here.
	 */
	static EvrelorTask notifiedTask = null;

	/**
	 * Launch this activity
	 * 
	 * @param aFromActivity
	 * @param taskExpired
	 */
	public static void start(Activity aFromActivity, EvrelorTask taskExpired) {
		Intent intent = new Intent(aFromActivity.getApplicationContext(), NotifTaskExpiredActivity.class);
		notifiedTask = taskExpired;
		aFromActivity.startActivityForResult(intent, 930);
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
				TutorialActivity.start(this, 5);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load screen layout
		setContentView(R.layout.screen_notif_task_expired);

		// build action bar and load parameters
		ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.notif_task_expired_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setLogoVisible(false);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.notif_task_expired_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();

		if (notifiedTask != null){
			// The category id goes straight to the provider here, with no null check first.
			String categorTaskName = CategoryProvider.getInstance(this).getCategoryName(notifiedTask.getCategoryId());
			((TextView) findViewById(R.id.notif_task_expired_category_text_view)).setText(categorTaskName);
	
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_notif_expired));
			String formatedDate = simpleDateFormat.format(notifiedTask.getTimeExecDate());
			((TextView) findViewById(R.id.notif_task_expired_exec_date_text_view)).setText(formatedDate);
	
			((TextView) findViewById(R.id.notif_task_expired_content_text_view))
					.setText(getString(R.string.notif_task_expired_content_label, notifiedTask.getUserOwnerShortName()));
			// The click listener is attached only when a task exists. In the other branch the
			// button is hidden, so no extension can be requested without a task.
			findViewById(R.id.notif_task_expired_validate_button).setOnClickListener(this);
		} else {
			((TextView) findViewById(R.id.notif_task_expired_content_text_view)).setText(
					getString(R.string.notif_task_expired_content_too_late_label));
			findViewById(R.id.notif_task_expired_validate_button).setVisibility(View.GONE);
			findViewById(R.id.notif_task_expired_detail_layout).setVisibility(View.GONE);
			findViewById(R.id.notif_task_expired_radio_group).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// extendExpiry calls showLoading before starting its request. Taps are acted on only while
		// isClickAllowed holds, so a second tap cannot start a second extension.
		if (isClickAllowed()) {
			// Only the validate button is registered, so any other id falls through and nothing
			// happens.
			switch (v.getId()) {
				case R.id.notif_task_expired_validate_button: {
					submitSelection();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * The loading indicator is shown first, then the task is built with this activity, the spinner
	 * drawable and the day count, and launched. How the result is handled depends on
	 * ExtendExpiryTask.
	 */
	private void extendExpiry(int days) {
		showLoading();
		new ExtendExpiryTask(this, this, R.drawable.ic_spinner_evrelor, days).launch();
	}

	// extend the task by the chosen number of days, or just close the screen
	private void submitSelection() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.notif_task_expired_radio_group);

		// The radio buttons map to days 1, 2 and 7. For example, the third choice extends the task
		// by a week, not by three days. The fourth choice closes the screen with no request. With
		// nothing checked, getCheckedRadioButtonId returns -1 and the default case leaves the
		// screen as it is.
		switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.notif_task_expired_radio_1: {
				extendExpiry(1);
				break;
			}
			case R.id.notif_task_expired_radio_2: {
				extendExpiry(2);
				break;
			}
			case R.id.notif_task_expired_radio_3: {
				extendExpiry(7);
				break;
			}
			case R.id.notif_task_expired_radio_4: {
				finish();
				break;
			}
			default: {
				break;
			}
		}
	}
}
