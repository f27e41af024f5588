/*
 * Shows a read-only summary of the task built by TaskNewActivity and posts it after a confirmation
 * dialog. start passes the task through the static task field and launches with request code 510;
 * onCreate stamps the current user's id on the task, and bindTask fills the text views. The post
 * button opens dialog 511, and confirming it shows loading and launches PostTaskAsync. Any return
 * for request code 520, which TaskPostSuccessActivity.start uses, sets RESULT_OK and finishes,
 * letting TaskNewActivity close too; back reports RESULT_CANCELED instead.
 */
package com.evrelor.client.activity.task;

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
import com.evrelor.client.service.manager.PriceFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskPreviewActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
	private static EvrelorUser user=null;
	static EvrelorTask task=null;
	
	//
	// Static
	//
	public static void start(Activity activity, EvrelorTask taskKey) {
		Intent intent=new Intent(activity.getApplicationContext(), TaskPreviewActivity.class);
		task=taskKey;
		activity.startActivityForResult(intent, 510);
	}

	//
	// Override Activity
	//
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//** Layout
		setContentView(R.layout.screen_task_preview);
		
		//** raw data
		user=CurrentUserProvider.getInstance(this).getCurrentUser();
		if (task!=null) {
			// The owner is set from the current user here, so the task carries the user's id
			// before it is posted.
			task.setUserOwnerId(user.getId());
		}
		
		//** Action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.task_preview_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setOkButtonVisible(false);
		ActionBarManager.getInstance().setCancelButtonVisible(true);
		ActionBarManager.getInstance().setTitle(getResources().getString(R.string.task_preview_action_bar_label));
		
		//** Help button
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		
		//** Build action bar
		ActionBarManager.getInstance().refresh();
		
		findViewById(R.id.task_preview_post_button).setOnClickListener(this);
		
		bindTask();
	}
	
	//
	// Private
	//
	private void bindTask() {
		if (task!=null) {
			String category=CategoryProvider.getInstance(this).getCategoryName(task.getCategoryId());
			((TextView)findViewById(R.id.task_preview_category_text_view)).setText(category);
			
			((TextView)findViewById(R.id.task_preview_description_text_view)).setText(task.getDescription());
			
			// The shown ASAP time is computed at display time as now plus the configured hours;
			// with 2 configured at 14:00 it shows 16:00 in the preview pattern, and nothing is
			// stored in the task.
			if (task.getTimeExecAsap()==true) {
				SimpleDateFormat dateFormat=new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_task_preview_asap));
				Calendar asap=Calendar.getInstance();
				asap.setTime(new Date());
				asap.add(Calendar.HOUR, getResources().getInteger(R.integer.evrelor_config_task_asap_hour));
				((TextView)findViewById(R.id.task_preview_when_text_view)).setText(getResources().getString(R.string.task_preview_asap_label, dateFormat.format(asap.getTime()).toLowerCase()));
			} else if (task.getTimeExecDate()!=null) {
				// When neither ASAP nor a date is set, the when text keeps its layout value.
				SimpleDateFormat dateFormat=new SimpleDateFormat(getResources().getString(R.string.evrelor_date_pattern_task_preview));
				((TextView)findViewById(R.id.task_preview_when_text_view)).setText(dateFormat.format(task.getTimeExecDate()).toLowerCase());
			}
			
			// Finds the label by looking the minutes up in the same arrays TaskNewActivity's seek
			// bar uses; a value with no match leaves the label unchanged.
			if (task.getLenghtExecMinute()!=null) {
				int[] minuteValues=getResources().getIntArray(R.array.task_long_seek_bar_minute_values);
				for (int i=0; i<minuteValues.length; i++) {
					if (minuteValues[i]==task.getLenghtExecMinute()) {
						((TextView)findViewById(R.id.task_preview_how_long_text_view)).setText(getResources().getStringArray(R.array.task_long_seek_bar_labels)[i]);
						break;
					}
				}
			}
			((TextView)findViewById(R.id.task_preview_price_text_view)).setText(PriceFormatter.format(this, task.getPriceRangeMin(), task.getCurrencyCode())+" - "+PriceFormatter.format(this, task.getPriceRangeMax(), task.getCurrencyCode()));
			
			((TextView)findViewById(R.id.task_preview_where_text_view)).setText(task.getLocAddress());
		}
	}
	
	private void postTask() {
		// Loading is shown before the async post starts.
		showLoading();
		new PostTaskAsync(this, this, R.drawable.ic_spinner_evrelor).launch();
	}
	
	//
	// Override Callback
	//
	@Override
	protected void onDialogConfirmed(int codeOfCallBack) {
		// Only 511, the post confirmation, has an action.
		switch (codeOfCallBack) {
		case 511:
			postTask();
			break;
		default:
			break;
		}
	}

	//
	// Override Options menu
	//
	@Override
	public void onActionBarItemSelected(Integer menuId) {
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
	public void onClick(View view) {
		if (isClickAllowed()) {
			switch (view.getId()) {
			case R.id.task_preview_post_button:
				showDialog(511, R.string.common_label_confirm, R.string.task_preview_dialog_confirm_post, new int[]{R.string.common_label_ok, R.string.common_label_cancel});
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for 520 counts as a completed post.
		if (requestCode==520) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED keeps TaskNewActivity open, since it only finishes on RESULT_OK for
		// request 510.
		setResult(RESULT_CANCELED);
		finish();
	}
}
