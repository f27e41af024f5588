/*
 * Shows the contact details of one party of a task: the task's handler or its owner, depending on
 * which start method was used. Both start methods store the task and the role in static fields
 * before launching. onCreate reads those fields to pick the user, fills the name, avatar, phone,
 * tip and accepted-price views through bindContactInfo, then launches a background load. The phone
 * and mail buttons act only when the matching number or the static email is present, and going
 * back always returns RESULT_OK.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.component.UserAvatarView;
import com.evrelor.client.util.NameFormatter;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.manager.PriceFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.util.intent.ContactHelper;

public class TaskUserContactActivity extends BaseActivity implements View.OnClickListener, ActionBarListener
{
	/**
	 * Static and package-private; this is the user shown, picked in onCreate from the role and
	 * read by bindContactInfo, loadUser and onClick.
	 */
	static EvrelorUser user;
	/**
	 * The address used by the mail button; nothing in this class gives it a value other than null,
	 * so mail does nothing until it is set elsewhere.
	 */
	static String email;
	private static EvrelorTaskDTO task = null;
	/**
	 * Defaults to HANDLER, but because it is static it keeps whatever the last start method
	 * stored.
	 */
	private static TaskRole role = TaskRole.HANDLER;
	
	/**
	 * With NEEDER the screen shows the task's owner; both entry points use request code 570, so
	 * the caller cannot tell them apart by that code.
	 */
	public static void startAsNeeder(Activity activity, EvrelorTaskDTO taskDTO)
	{
		Intent intent = new Intent(activity.getApplicationContext(), TaskUserContactActivity.class);
		TaskUserContactActivity.task = taskDTO;
		TaskUserContactActivity.role = TaskRole.NEEDER;
		activity.startActivityForResult(intent, 570);
	}
	
	/**
	 * With HANDLER the screen shows the task's handler, together with the comment of the accepted
	 * proposition.
	 */
	public static void startAsHandler(Activity activity, EvrelorTaskDTO taskDTO)
	{
		Intent intent = new Intent(activity.getApplicationContext(), TaskUserContactActivity.class);
		TaskUserContactActivity.task = taskDTO;
		TaskUserContactActivity.role = TaskRole.HANDLER;
		activity.startActivityForResult(intent, 570);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.screen_task_user_contact);
		
		// The email field is static, so it is cleared here to keep an address from a previous
		// opening from being mailed for a different user.
		email = null;
		
		// Setup the action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)super.findViewById(R.id.task_user_contact_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setLogoVisible(false);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setTitle(super.getResources().getString(R.string.task_user_contact_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();
		
		// Setup click listeners
		super.findViewById(R.id.task_user_contact_mail_button).setOnClickListener(this);
		super.findViewById(R.id.task_user_contact_phone_button).setOnClickListener(this);
		
		// With no task the layout stays unbound and no load is launched.
		if (task != null)
		{
			// Get user to display
			user = null;
			
			if (role == TaskRole.HANDLER)
			{
				user = task.getUserHandler();
			}
			else if (role == TaskRole.NEEDER)
			{
				user = task.getUserOwner();
			}
			
			// Bind contact info
			this.bindContactInfo();
			
			// Load contact info
			this.loadUser();
		}
	}
	
	/**
	 * Package-private and reading only the static fields, so it can be called again to refresh the
	 * views; it does nothing while user is null.
	 */
	void bindContactInfo()
	{
		if (user != null)
		{
			// Get user name
			String userName = NameFormatter.format(user.getFirstName(), user.getLastName());
			
			// Bind user name and avatar
			((TextView)super.findViewById(R.id.task_details_user_name_text_view)).setText(userName);
			((UserAvatarView)super.findViewById(R.id.task_details_user_avatar_view)).setAvatarData(user.getId(), user.getFeedbackCount(), user.getFeedbackAvgNote());
			((UserAvatarView)super.findViewById(R.id.task_details_user_avatar_view)).updateViews(this);
			
			// Check if a phone number is present
			if (user.getPhoneNumber() != null && user.getPhoneNumber().trim().length() > 0)
			{
				// Bind phone number
				((TextView)super.findViewById(R.id.task_user_contact_phone_text_view)).setText(user.getPhoneNumber());
				
				// Enable phone button
				super.findViewById(R.id.task_user_contact_phone_button).setEnabled(true);
			}
			
			// Set tip text
			if (role == TaskRole.NEEDER)
			{
				((TextView)super.findViewById(R.id.task_user_contact_tip_text_view)).setText(super.getString(R.string.task_user_contact_needer_tip_text, userName));
			}
			else if (role == TaskRole.HANDLER)
			{
				((TextView)super.findViewById(R.id.task_user_contact_tip_text_view)).setText(super.getString(R.string.task_user_contact_handler_tip_text));
			}
			
			// Find the accepted proposition
			EvrelorTaskPropDTO acceptedTaskProposition = null;
			
			// Takes the first proposition whose accepted flag is set; with none, the message and
			// accepted-price views keep what the layout defines.
			if (task.getTaskPropositions() != null)
			{
				for (EvrelorTaskPropDTO taskProposition : task.getTaskPropositions())
				{
					if (taskProposition.getAccepted())
					{
						acceptedTaskProposition = taskProposition;
						break;
					}
				}
			}
			
			// If there is an accepted proposition
			if (acceptedTaskProposition != null)
			{
				// Setup message for handler
				if (role == TaskRole.HANDLER)
				{
					// Show message layout
					super.findViewById(R.id.task_user_contact_message_layout).setVisibility(View.VISIBLE);
				
					// Check if comment is empty
					if (acceptedTaskProposition.getComment() != null && acceptedTaskProposition.getComment().length() > 0)
					{
						((TextView)super.findViewById(R.id.task_user_contact_message_text_view)).setText("\"" + acceptedTaskProposition.getComment() + "\"");
					}
					else
					{
						// A null or empty comment hides the quoted text and shows the
						// empty-message view instead.
						super.findViewById(R.id.task_user_contact_message_text_view).setVisibility(View.GONE);
						super.findViewById(R.id.task_user_contact_message_empty_text_view).setVisibility(View.VISIBLE);						
					}
				}
			
				// Setup accepted text
				String acceptedForText = "";
				
				// The two format strings take the same values in opposite orders, price then name
				// for a handler and name then price for a needer. The result goes through
				// Html.fromHtml, so the strings may hold markup.
				if (role == TaskRole.HANDLER)
				{
					acceptedForText = super.getString(R.string.task_user_contact_handler_accept_label, PriceFormatter.format(super.getApplicationContext(), acceptedTaskProposition.getPrice(), task.getCurrencyCode()), userName);
				}
				else if (role == TaskRole.NEEDER)
				{
					acceptedForText = super.getString(R.string.task_user_contact_needer_accept_label, userName, PriceFormatter.format(super.getApplicationContext(), acceptedTaskProposition.getPrice(), task.getCurrencyCode()));
				}
				((TextView)super.findViewById(R.id.task_user_contact_accept_for_text_view)).setText(Html.fromHtml(acceptedForText));				
			}
		}
	}
	
	private void loadUser()
	{
		// Only load when a user is set
		if (user != null)
		{
			new UserContactLoadTask(this, this).launch();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Unlike the problem screen, going back here always reports RESULT_OK, with no click
		// check.
		super.setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.task_user_contact_phone_button:
				// The button is enabled only for a number that is non-empty after trimming; this
				// check repeats that test without trimming before dialing.
				if (user != null && user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0)
				{
					// Call phone number
					ContactHelper.call(super.getApplicationContext(), user.getPhoneNumber());
				}
				break;
			
			case R.id.task_user_contact_mail_button:
				// Needs both the email and the user, whose first name fills the mail subject.
				if (email != null && user != null)
				{
					// Mail this user
					String subject = super.getString(R.string.task_user_contact_mail_subject_label, user.getFirstName());
					ContactHelper.sendMail(super.getApplicationContext(), email, subject, null);
				}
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
				// Opens the tutorial pager at page index 7.
				TutorialActivity.start(this, 7);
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
