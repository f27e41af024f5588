/*
 * Hosts the task details screen and the pages pushed over it in a single fragment container. The
 * static starters put the task id, plus optionally a chat to open, a helper to contact or the full
 * task object, into intent extras. onCreate installs TaskDetailsFragment under one shared tag, and
 * later pages replace it under the same tag on the back stack, so activity results forwarded by
 * tag reach the page on top. The public methods let fragments push the feedback page, retitle the
 * custom action bar and share a task through the Facebook share dialog or the Twitter composer.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.TaskDetailsFragment;
import com.evrelor.client.android.fragment.UserLeaveFeedbackFragment;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.webservice.model.HelperDisplayResult;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class TaskDetailsActivity extends ActionBarActivity {

	public static final String INTENT_TASK_ID = "TaskDetailsActivity.task.id";
	public static final String INTENT_TASK_OBJECT = "TaskDetailsActivity.task.object";
	public static final String INTENT_TASK_CHAT_TO_OPEN = "TaskDetailsActivity.task.chat.to.open";
    public static final String INTENT_TASK_HELPER_TO_OPEN_CONTACT = "TaskDetailsActivity.task.helper.to.open.contact";

	private static final String LOG_TAG = TaskDetailsActivity.class.getSimpleName();

	private static final String MAIN_FRAGMENT_TAG = "TaskDetailsActivity.main.fragment";
    /**
     * Created in onCreate after FacebookSdk is initialized, which the SDK needs before its share
     * dialog is used.
     */
    private ShareDialog mShareDialog;

    // Static methods

    public static void startActivity(Activity activity, long taskId) {
		Intent intent = new Intent(activity, TaskDetailsActivity.class);
		intent.putExtra(INTENT_TASK_ID, taskId);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, long taskId, long taskChatToOpen) {
		Intent intent = new Intent(activity, TaskDetailsActivity.class);
		intent.putExtra(INTENT_TASK_ID, taskId);
		intent.putExtra(INTENT_TASK_CHAT_TO_OPEN, taskChatToOpen);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, long taskId, HelperDisplayResult helperToOpenContact) {
		Intent intent = new Intent(activity, TaskDetailsActivity.class);
		intent.putExtra(INTENT_TASK_ID, taskId);
		intent.putExtra(INTENT_TASK_HELPER_TO_OPEN_CONTACT, helperToOpenContact);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, V2EvrelorTask task) {
		Intent intent = new Intent(activity, TaskDetailsActivity.class);
		intent.putExtra(INTENT_TASK_ID, task.getId());
		// Sends the task object itself as well, besides the id that every starter sets.
		intent.putExtra(INTENT_TASK_OBJECT, task);
		activity.startActivity(intent);
	}

    // Activity methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // The custom view holds the title text and an image, which updateActionBarTitle hides once
        // a page is retitled.
        getSupportActionBar().setCustomView(R.layout.action_bar_page_custom_view);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));

		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new TaskDetailsFragment(), MAIN_FRAGMENT_TAG).commit();

        FacebookSdk.sdkInitialize(getApplicationContext());
        mShareDialog = new ShareDialog(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
			default:
				result = super.onOptionsItemSelected(item);
                break;
		}

		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chat page starts the connect screen through this activity: its result goes on to the page shown.
		getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG).onActivityResult(requestCode, resultCode, data);
	}

    // Methods callable from Fragment

    public void addFragmentToMainBackStack(Fragment addedFragment) {
        // Reusing MAIN_FRAGMENT_TAG keeps the top page findable by one tag, and back navigation
        // pops to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, addedFragment, MAIN_FRAGMENT_TAG).addToBackStack(MAIN_FRAGMENT_TAG).commit();
    }

    public void showUserFeedbackPage(String userShortNamePrefix) {

        UserLeaveFeedbackFragment uFragment = new UserLeaveFeedbackFragment();
        // A new fragment has no arguments bundle, so one is created before the keys are set.
        if (uFragment.getArguments() == null) uFragment.setArguments(new Bundle());
        uFragment.getArguments().putString("feedbackFragment.userShortName", userShortNamePrefix);
        // When the intent carries no task id, -1 is sent as the id.
        uFragment.getArguments().putLong("feedbackFragment.taskId", getIntent().getLongExtra(INTENT_TASK_ID, -1));
        addFragmentToMainBackStack(uFragment);
        updateActionBarTitle(R.string.user_leave_feedback_title_label);
        FlurryUtils.logEvent(getApplicationContext(), FlurryUtils.Event.Feedback_Open, getIntent().getLongExtra(INTENT_TASK_ID, -1), FlurryUtils.ScreenKey.TaskDetails);
    }

	public void updateActionBarTitle(int res) {
		updateActionBarTitle(getString(res));
	}

	public void updateActionBarTitle(String title) {
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(title);
		// After any retitle the bar shows text only, because the image view is hidden here.
		findViewById(R.id.action_bar_custom_imageview).setVisibility(View.GONE);
	}

    public void facebookShareTask(V2EvrelorTask taskToShare) {
        // Publish the post using the Share Dialog
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(getString(R.string.common_share_image_url)))
                    .setContentDescription(FormatUtils.getTaskShareText(getApplicationContext(), taskToShare))
                    .setContentUrl(Uri.parse(getString(R.string.common_share_website_url)))
                    .build();

            mShareDialog.show(linkContent);
        }
    }

    public void twitterShareTask(V2EvrelorTask taskToShare) {
        // The tweet text is the account alias, a space, then the same share text used for
        // Facebook.
        TweetComposer.Builder builder = new TweetComposer.Builder(this).text(getString(R.string.twitter_account_alias) + " " + FormatUtils.getTaskShareText(getApplicationContext(), taskToShare));
        builder.show();
    }

}
