/*
 * Shows a user's received feedback, either the viewer's own or another user's. `start` stores the
 * user and the mode in statics and starts the screen with request code 430; `onCreate` sets the
 * title by mode, fills the header with name, place and avatar, then loads a paged `InfiniteList`
 * of feedback items. Tapping an item's author returns result 431 with that author's id to the
 * caller.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.dto.EvrelorTaskFeedbackDTO;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.util.AvatarLoader;
import com.evrelor.client.util.CountryFormatter;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.list.InfiniteList;

public class ProfileFeedbackActivity extends BaseActivity implements ActionBarListener,
		View.OnClickListener {

	private TextView nameText, placeText;
	/**
	 * Static and protected, so it remains reachable from the class itself after this instance is
	 * gone.
	 */
	protected static ImageView avatarView;

	private static ProfileMode viewMode = ProfileMode.OTHER_PROFILE;
	private static InfiniteList<EvrelorTaskFeedbackDTO> feedbackList;

	/**
	 * Set by `start` before launch; `onCreate` reads it, so the header shows whoever the last
	 * `start` call passed.
	 */
	static EvrelorUser profileUser;

	public static void start(Activity activity, EvrelorUser user,
			ProfileMode viewMode) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ProfileFeedbackActivity.class);
		ProfileFeedbackActivity.profileUser = user;
		ProfileFeedbackActivity.viewMode = viewMode;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 430);
	}

	/**
	 * Feedback is loaded in pages of 25 items, 8 apart, with a transparent divider; `load()`
	 * requests the first page.
	 */
	private void setupFeedbackList() {
		feedbackList = new InfiniteList<EvrelorTaskFeedbackDTO>(
				this,
				(ViewGroup) findViewById(R.id.view_feedback_list_layout),
				new FeedbackItemCallback(this));
		feedbackList.setSpinner(R.drawable.ic_spinner_evrelor);
		feedbackList
				.setDivider(this.getResources().getDrawable(android.R.color.transparent));
		feedbackList.setSpacing(8);
		feedbackList.setPageSize(25);
		feedbackList.load();
	}

	@Override
	public void onActionBarBack() {
		onBackPressed();
	}

	@Override
	public void onActionBarTitleClick() {
		// does nothing
	}

	@Override
	public void onActionBarItemSelected(Integer itemId) {
		switch (itemId) {
		case R.id.action_bar_help:
			TutorialActivity.start(this, 9);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always ends with `RESULT_CANCELED`, unlike the author tap, which returns 431.
		if (isClickAllowed()) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (isClickAllowed()) {
			switch (v.getId()) {
			case R.id.evrelor_feedback_item_author:
				// The author view's tag holds the author's id as a `Long`; it is returned under
				// "AUTHOR_ID" with result code 431.
				Long authorId = (Long) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("AUTHOR_ID", authorId);
				setResult(431, intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_profile_feedback);

		MyActionBar actionBar = (MyActionBar) findViewById(R.id.view_feedback_action_bar);
		ActionBarManager.getInstance().setActionBar(actionBar);
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setMenuEnabled(false);

		// The title switches between the "my" and "other" label according to the mode given to
		// `start`.
		if (viewMode == ProfileMode.MY_PROFILE) {
			String title = getResources().getString(
					R.string.view_feedback_action_bar_label_my);
			ActionBarManager.getInstance().setTitle(title);
		} else {
			String title = getResources().getString(
					R.string.view_feedback_action_bar_label_other);
			ActionBarManager.getInstance().setTitle(title);
		}

		ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help,
				"help");

		ActionBarManager.getInstance().refresh();

		nameText = (TextView) findViewById(R.id.view_feedback_name_text_view);
		placeText = (TextView) findViewById(R.id.view_feedback_place_text_view);
		avatarView = (ImageView) findViewById(R.id.view_feedback_avatar_image_view);

		// The header is only filled when a user was passed in; the place reads "zip, country
		// name".
		if (profileUser != null) {
			nameText.setText(NameFormatter.format(profileUser.getFirstName(),
					profileUser.getLastName()));
			placeText.setText(profileUser.getZipCode() + ", "
					+ CountryFormatter.getCountryName(getApplicationContext(), profileUser.getCountry()));
			AvatarLoader.load(this, avatarView,
					profileUser.getId());
		}

		setupFeedbackList();
	}

}
