/*
 * Lets a user give up a task, with a required message, or ask for the task to be cancelled, each
 * only after a confirmation dialog. The caller passes the task through the static field set in
 * start, and onCreate closes the screen at once when that field is null. onCreate then wires the
 * action bar, the buttons and the texts around the handler's formatted name. A button click opens
 * a dialog with its own id, and onDialogConfirmed receives that id back and, for give-up or
 * cancel, shows the loading state and launches the matching background task.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.util.NameFormatter;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.android.utils.StringUtils;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class TaskProblemActivity extends BaseActivity implements View.OnClickListener, ActionBarListener
{
	/**
	 * Static and package-private, so every instance shares it, and start must set it before the
	 * activity is created.
	 */
	static EvrelorTaskDTO task = null;
	private static String userName;
	
	private EditText messageEditText;
	
	// Dialog ids
	private static final int DONT_CANCEL_CONFIRM = 592;
	/**
	 * These ids go to showDialog and come back as the returnCode of onDialogConfirmed, where each
	 * one selects its own branch.
	 */
	private static final int GIVE_UP_CONFIRM = 591;
	private static final int FOCUS_GIVE_UP_ERROR = 593;
	
	/**
	 * The task travels through the static field rather than the intent, and the caller receives
	 * the result under request code 590.
	 */
	public static void start(Activity activity, EvrelorTaskDTO taskDTO)
	{
		Intent intent = new Intent(activity.getApplicationContext(), TaskProblemActivity.class);
		TaskProblemActivity.task = taskDTO;
		activity.startActivityForResult(intent, 590);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a task there is no user name to show, so the screen closes before any layout is
		// set.
		if (task == null)
		{
			super.finish();
			return;
		}
		super.setContentView(R.layout.screen_task_problem);
		
		// Setup the action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)super.findViewById(R.id.task_problem_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setLogoVisible(false);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setTitle(super.getResources().getString(R.string.task_problem_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();
		
		// Get user name
		userName = NameFormatter.format(task.getUserHandler().getFirstName(), task.getUserHandler().getLastName());
		
		// Update texts
		TextView indicationTextView = (TextView)super.findViewById(R.id.task_problem_indication_text_view);
		// The format argument is the task handler's first and last name joined by NameFormatter.
		indicationTextView.setText(super.getString(R.string.task_problem_indication_1_label, userName));
		
		// Setup click events
		super.findViewById(R.id.task_problem_give_up_button).setOnClickListener(this);
		((Button)super.findViewById(R.id.task_problem_give_up_button)).setText(super.getString(R.string.task_problem_give_up_button_label, userName));
		
		super.findViewById(R.id.task_problem_cancel_button).setOnClickListener(this);
		
		// Get edit text
		messageEditText = (EditText)super.findViewById(R.id.task_problem_message_edit_text);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks that the base class does not allow are dropped before any dialog opens.
		if (!super.isClickAllowed())
		{
			// Ignore click
			return;
		}
		
		switch (v.getId())
		{
			// The message is trimmed before the check, so input of only spaces counts as empty:
			// for example "  " trims to length 0 and opens the error dialog, and confirming that
			// dialog later focuses the text box.
			case R.id.task_problem_give_up_button:
				// If the message is empty, display an error
				if (messageEditText.getText().toString().trim().length() == 0)
				{
					// Display error dialog
					super.showDialog(Integer.valueOf(FOCUS_GIVE_UP_ERROR), R.string.common_label_error, R.string.task_problem_dialog_error_give_up_label, new int[] { R.string.common_label_ok });
				}
				else
				{
				
					// Display confirmation dialog
					super.showDialog(Integer.valueOf(GIVE_UP_CONFIRM), R.string.common_label_warning, R.string.task_problem_dialog_confirm_give_up_label, new int[] { R.string.common_label_ok, R.string.common_label_cancel }, NameFormatter.format(task.getUserHandler().getFirstName(), task.getUserHandler().getLastName()));
				}
				break;
				
			case R.id.task_problem_cancel_button:
				// Display confirmation dialog
				super.showDialog(Integer.valueOf(DONT_CANCEL_CONFIRM), R.string.common_label_warning, R.string.task_problem_dialog_confirm_cancel_label, new int[] { R.string.common_label_ok, R.string.common_label_cancel });
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back works only while clicks are allowed, and then it returns RESULT_CANCELED to the
		// caller.
		if (super.isClickAllowed())
		{
			super.setResult(RESULT_CANCELED);
			super.finish();
		}
	}

	@Override
	protected void onDialogConfirmed(int returnCode)
	{
		switch (returnCode)
		{
			// The text is read again here rather than reused from onClick, so edits made while the
			// dialog was open are what gets sent. A message that fails isChatMessageValid opens an
			// error dialog with id -1, which matches no case in this switch, so confirming it does
			// nothing.
			case GIVE_UP_CONFIRM:
				if (task != null)
				{
					// Check message
					String message = messageEditText.getText().toString().trim();
					
					// If the message passes moderation
					if (StringUtils.isChatMessageValid(message))
					{
						// Execute give up task
						super.showLoading();
						new ProblemSubmitTask(this, this, R.drawable.ic_spinner_evrelor, message).launch();
					}
					else
					{
						// Display error dialog
						super.showDialog(Integer.valueOf(-1), R.string.common_label_error, R.string.common_label_moderation_message, new int[] { R.string.common_label_ok });
					}
				}
				break;
		
			// Confirming the cancel dialog launches the cancel task, and like the give-up branch
			// it does nothing if the static task is null by then.
			case DONT_CANCEL_CONFIRM:
				if (task != null)
				{
					// Execute cancel task
					super.showLoading();
					new TaskCancelTask(this, this, R.drawable.ic_spinner_evrelor).launch();
				}
				break;
				
			case FOCUS_GIVE_UP_ERROR:
				// Focus edit text box
				messageEditText.requestFocus();
		}
	}

	@Override
	public void onActionBarHome() {}

	@Override
	public void onActionBarItemSelected(Integer menuOptionId)
	{
		switch (menuOptionId)
		{
			case R.id.action_bar_help:
				// Opens the tutorial pager at page index 5.
				TutorialActivity.start(this, 5);
				break;
		}
	}

	@Override
	public void onActionBarBack()
	{
		// Go back
		this.onBackPressed();
	}
	
}
