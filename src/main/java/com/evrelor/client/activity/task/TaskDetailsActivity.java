/*
 * Shows the details of one task and the actions the signed-in user may take on it, chosen by the
 * task's status and by whether the user owns it, handles it, or neither. A caller sets the static
 * taskId through start4 or startForShare, onCreate resets the per-screen flags and starts
 * TaskLoadTask, and bindTask fills every view from the static task and currentUser fields. Clicks
 * are routed through one onClick switch, confirmations come back through onDialogConfirmed by
 * request code, and child screens report through onActivityResult, which either reloads the task
 * or finishes with result 535. State lives in static fields, so all instances share it and the
 * most recent start call decides which task is shown.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.evrelor.client.R;
import com.evrelor.client.activity.facebook.ShareOnFacebook;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.component.UserAvatarView;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.reslet.object.EvrelorTaskChat;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.helper.DistanceFormatter;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.service.helper.StatusColorProvider;
import com.evrelor.client.service.helper.StatusIconProvider;
import com.evrelor.client.service.helper.TaskDurationFormatter;
import com.evrelor.client.android.utils.StringUtils;
import com.evrelor.client.util.HistoryLogFormatter;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.utils.intent.MapIntentHelper;
import com.priretec.fwk.utils.intent.TwitterIntentHelper;
import com.priretec.fwk.utils.geo.GeoPointUtils;
import com.priretec.fwk.util.map.MapUrlBuilder;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * Acts as its own click listener and action bar listener, so the single onClick switch and the
 * action bar callbacks below handle all input.
 */
public class TaskDetailsActivity extends BaseActivity implements
		View.OnClickListener, ActionBarListener {
	
	/**
	 * Result returned by onBackPressed; onCreate sets it to -1, the value of Activity.RESULT_OK,
	 * and a successful child screen with request 580 or 590 changes it to 535.
	 */
	static int resultCode;
	/**
	 * Signed-in user loaded in onCreate; bindTask compares its id with the task's owner and
	 * handler ids to pick userRole, so it must be set before bindTask runs.
	 */
	static EvrelorUser currentUser = null;

	/**
	 * Id of the task to show, passed through this static field rather than the Intent;
	 * onSaveInstanceState stores it and onCreate restores it only when it is null.
	 */
	static Long taskId = null;

	/**
	 * Task being shown; bindTask does nothing while it is null, and several onClick branches read
	 * it without a null check.
	 */
	static EvrelorTaskDTO task = null;
	static EvrelorTaskChat taskChat = null;
	/**
	 * Set once bindTask finds a non-cancelled proposition from the current user; onClick then
	 * answers Give a hand with a warning instead of opening the proposal screen. Only onCreate
	 * clears it.
	 */
	private static Boolean hasGivenHand = false;
	static Boolean pendingFlag = false;

	/**
	 * NO_ONE, NEEDER (task owner) or HANDLER (assigned handler); onCreate sets NO_ONE and bindTask
	 * only ever moves it to one of the other two.
	 */
	static TaskRole userRole = null;
	/**
	 * Map preview view, looked up in onCreate; loadMapImage reads its size and hands it to
	 * MapImageLoadTask.
	 */
	static ImageView addressImageView = null;

	static boolean initialized = false;

	/**
	 * Stores the id in the static taskId before starting this screen with request code 530, so the
	 * caller receives this screen's result under that code.
	 */
	public static void start4(Activity activity, Long idEvrelorTask) {
		Intent intent;
		intent = new Intent(activity.getApplicationContext(),
				TaskDetailsActivity.class);
		taskId = idEvrelorTask;
		activity.startActivityForResult(intent, 530);
	}

	/**
	 * Same as start4, but also puts a SHARE extra of "FACEBOOK" when share is true and "CLASSIC"
	 * otherwise; share must not be null since it is unboxed.
	 */
	public static void startForShare(Activity activity, Long idEvrelorTask,
			Boolean share) {
		Intent intent;
		intent = new Intent(activity.getApplicationContext(),
				TaskDetailsActivity.class);
		taskId = idEvrelorTask;
		intent.putExtra("SHARE", share ? "FACEBOOK" : "CLASSIC");
		activity.startActivityForResult(intent,
				530);
	}

	/**
	 * Builds a static map URL for pt at the view's current size and the configured default zoom,
	 * and starts MapImageLoadTask with it; a null point or a null URL means no image is requested.
	 */
	void loadMapImage(GeoPoint pt) {
		String url;
		if (pt != null) {
			int mapImageWidth = addressImageView.getWidth();
			int mapImageHeight = addressImageView.getHeight();
			// Limit the requested map width, keeping the aspect ratio
			if (mapImageWidth > 600) {
				// Scales the height by the same factor: an 800x300 view gives 300*600/800 = 225,
				// so 600x225 is requested; integer division rounds down.
				mapImageHeight = mapImageHeight
						* 600
						/ mapImageWidth;
				mapImageWidth = 600;
			}
			if ((url = MapUrlBuilder.buildStaticMapUrl(true,
					GeoPointUtils
							.getLatitude(pt),
					GeoPointUtils
							.getLongitude(pt),
					mapImageWidth, mapImageHeight,
					getResources().getInteger(
							R.integer.evrelor_config_task_map_zoom_default))) != null) {
				new MapImageLoadTask(addressImageView, url).start();
			}
		}
	}

	/**
	 * Builds a share text and a snapshot of the task header, then posts both to Facebook when
	 * shareFacebook is true or to the Twitter app otherwise; nothing happens while task is null.
	 */
	void share(Boolean shareFacebook) {
		if (task != null) {
			// The app link is added to the text only for the Twitter path; for Facebook an empty
			// string is passed, since that call gets its own link label.
			String desc, url = shareFacebook ? "" : getString(R.string.hanlderz_url);
			desc = getString(R.string.task_details_share_content_label,
					task.getUserOwner().getFirstName(),
					CategoryProvider.getInstance(this).getCategoryName(task.getCategoryId()),
					task.getDescription(), url);
			// Hide the date and report button while capturing the task header as an image
			int vPostAt = findViewById(R.id.task_details_post_at_text_view)
					.getVisibility();
			int vReport = findViewById(R.id.task_details_report_button)
					.getVisibility();
			findViewById(R.id.task_details_post_at_text_view).setVisibility(
					View.GONE);
			findViewById(R.id.task_details_report_button).setVisibility(
					View.GONE);
			// The header is captured with a white background that is set back to transparent right
			// after, so the snapshot is opaque while the screen stays unchanged; the two hidden
			// views then get their saved visibility back.
			View vCap = findViewById(R.id.task_details_cap_layout);
			vCap.setBackgroundResource(R.color.white);
			vCap.setDrawingCacheEnabled(true);
			Bitmap imagePreview = vCap.getDrawingCache();
			vCap.setBackgroundResource(android.R.color.transparent);
			findViewById(R.id.task_details_post_at_text_view).setVisibility(
					vPostAt);
			findViewById(R.id.task_details_report_button).setVisibility(vReport);
			if (shareFacebook) {
				ShareOnFacebook.share(this, desc,
						getString(R.string.task_facebook_sharing_link_label),
						getString(R.string.task_facebook_sharing_name_label),
						getString(R.string.task_facebook_sharing_description_label),
						imagePreview);
			} else {
				// A null intent means no Twitter app was found, which the user is told with a
				// short toast.
				Intent intent = TwitterIntentHelper.getTwitterIntent(getApplicationContext());
				if (intent != null) {
					TwitterIntentHelper.share(intent, getApplicationContext(),
							desc, imagePreview);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.task_details_twitter_app_not_found_message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows or hides the history overlay; onBackPressed checks its visibility to close it before
	 * leaving the screen.
	 */
	private void setHistoryVisible(boolean ok) {
		if (ok) {
			findViewById(R.id.task_details_history_screen).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.task_details_history_screen).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Shows the loading state and starts TaskLoadTask with this activity; onCreate and successful
	 * child screens 580 and 590 call it.
	 */
	final void reloadTask() {
		showLoading();
		(new TaskLoadTask(this, this, R.drawable.ic_spinner_evrelor))
				.launch();
	}

	/**
	 * Reached only after the user confirms dialog 531; shows loading and starts
	 * TaskConfirmDoneTask.
	 */
	private void confirmDone() {
		showLoading();
		(new TaskConfirmDoneTask(this, this,
				R.drawable.ic_spinner_evrelor)).launch();
	}

	/**
	 * Reached only after the user confirms dialog 532; shows loading and starts TaskCancelTask.
	 */
	private void cancelTask() {
		showLoading();
		(new TaskCancelTask(this, this, R.drawable.ic_spinner_evrelor)).launch();
	}

	/**
	 * Fills the screen from the static task in sections: header, owner, content, price, role and
	 * status actions, address, completion, deletion, sharing, proposals, cancel, report, questions
	 * and answers, and history, then makes screen_content visible. Most sections set their views
	 * visible or gone in both branches, so running it again after a reload moves the screen to the
	 * new status. It needs currentUser set and does nothing while task is null.
	 */
	final void bindTask() {
		if (task != null) {
			// Owner wins over handler; if the user is neither, userRole keeps its earlier value,
			// normally NO_ONE from onCreate.
			if (task.getUserOwnerId().longValue() == currentUser.getId()
					.longValue()) {
				userRole = TaskRole.NEEDER;
			} else if (task.getUserHandlerId() != null
					&& task.getUserHandlerId().longValue() == currentUser
							.getId().longValue()) {
				userRole = TaskRole.HANDLER;
			}

			((ImageView) this.findViewById(R.id.task_details_languet_image_view))
					.setImageResource(StatusIconProvider.getInstance(getApplicationContext())
							.getIconRes(task.getStatusId()));
			// The type icon is looked up by name, so type 2 gives drawable ic_lang_type_2;
			// getIdentifier returns 0 when no such drawable exists.
			if (task.getTypeId() != null) {
				((ImageView) this.findViewById(R.id.task_details_languet_type_image_view))
						.setImageResource(getResources().getIdentifier(
								"ic_lang_type_" + task.getTypeId(), "drawable",
								getPackageName()));
			}
			String categoryName = CategoryProvider.getInstance(this).getCategoryName(
					task.getCategoryId());

			((TextView) this.findViewById(R.id.task_details_category_text_view))
					.setText(categoryName);
			((TextView) this.findViewById(R.id.task_details_address_text_view))
					.setText(task.getLocAddress());
			((TextView) this.findViewById(R.id.task_details_distance_text_view))
					.setText(DistanceFormatter.getInstance(
							getApplicationContext()).format(task));

			// The posting date line is written only when a creation date exists.
			if (task.getCreationDate() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(getResources()
						.getString(R.string.common_date_pattern_date));
				String dateStr = sdf.format(task.getCreationDate());
				((TextView) this
						.findViewById(R.id.task_details_post_at_text_view))
						.setText(getResources().getString(
								R.string.task_details_date_label)
								+ " " + dateStr);
			}

			// Needer Content

			if (!task.isStatutDelete()) {
				((UserAvatarView) this
						.findViewById(R.id.task_details_user_avatar_view))
						.setAvatarData(task.getUserOwnerId(), task
								.getUserOwner().getFeedbackCount(), task
								.getUserOwner().getFeedbackAvgNote());

				((UserAvatarView) this
						.findViewById(R.id.task_details_user_avatar_view))
						.updateViews( this);
				((UserAvatarView) this
						.findViewById(R.id.task_details_user_avatar_view))
						.setOnClickListener(this);
			}

			((TextView) this
					.findViewById(R.id.task_details_view_needer_profile_button))
					.setText(" " + task.getUserOwnerShortName());
			if (!task.isStatutDelete()) {
				this.findViewById(
						R.id.task_details_view_needer_profile_button)
						.setOnClickListener(this);
			} else {
				this.findViewById(
						R.id.task_details_view_needer_profile_button)
						.setEnabled(false);
				((Button) this
						.findViewById(R.id.task_details_view_needer_profile_button))
						.setCompoundDrawables(null, null, null, null);
			}

			// Content
			((TextView) this
					.findViewById(R.id.task_details_description_text_view))
					.setText("\"" + task.getDescription() + "\"");
			// ASAP tasks show a fixed label; otherwise getTimeExecDate is formatted and
			// lowercased, so it must not be null for those tasks.
			if (task.getTimeExecAsap()) {
				((TextView) this
						.findViewById(R.id.task_details_exec_date_text_view))
						.setText(getResources().getString(
								R.string.task_details_exec_asap_label));
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(getResources()
						.getString(R.string.evrelor_date_pattern_task_details));
				String dateStr = sdf.format(task.getTimeExecDate());
				((TextView) this
						.findViewById(R.id.task_details_exec_date_text_view))
						.setText(dateStr.toLowerCase());
			}
			// The duration is left as laid out when it is unknown or the task is deleted.
			if (task.getLenghtExecMinute() != null && !task.isStatutDelete()) {
				((TextView) this
						.findViewById(R.id.task_details_exec_long_text_view))
						.setText(TaskDurationFormatter.getInstance(
								getApplicationContext()).format(task.getLenghtExecMinute()));
			}

			((TextView) this
					.findViewById(R.id.task_details_price_min_text_view))
					.setVisibility(View.GONE);
			// A single color, taken from the task status, is applied to both price labels.
			int statusColor = getResources().getColor(
					StatusColorProvider.getInstance(getApplicationContext()).getColorRes(task
							.getStatusId()));
			// Open tasks show the price range, later statuses the validated price. With different
			// min and max, the min label shows the formatted min followed by "-" beside the max;
			// when their int values are equal only the max shows, since the min label was hidden
			// just above.
			if (task.isStatutAvailable()) {
				((TextView) this
						.findViewById(R.id.task_details_price_text_view))
						.setText(PriceFormatter
								.format(getApplicationContext(), task.getPriceRangeMax(), task
										.getCurrencyCode()));
				((TextView) this
						.findViewById(R.id.task_details_price_text_view))
						.setTextColor(statusColor);
				if (task.getPriceRangeMin().intValue() != task
						.getPriceRangeMax().intValue()) {
					((TextView) this
							.findViewById(R.id.task_details_price_min_text_view))
							.setVisibility(View.VISIBLE);
					((TextView) this
							.findViewById(R.id.task_details_price_min_text_view))
							.setText(PriceFormatter.format(
									getApplicationContext(), task.getPriceRangeMin(),
									task.getCurrencyCode())
									+ "-");
					((TextView) this
							.findViewById(R.id.task_details_price_min_text_view))
							.setTextColor(statusColor);
				}
			} else {
				((TextView) this
						.findViewById(R.id.task_details_price_text_view))
						.setText(PriceFormatter.format(
								getApplicationContext(), task.getPriceValidate(),
								task.getCurrencyCode()));
				((TextView) this
						.findViewById(R.id.task_details_price_text_view))
						.setTextColor(statusColor);
			}

			// Actions
			if (userRole == TaskRole.NO_ONE
					&& task.isStatutAvailable()) {
				this.findViewById(R.id.task_details_give_a_hand_button)
						.setVisibility(View.VISIBLE);
				this.findViewById(R.id.task_details_give_a_hand_button)
						.setOnClickListener(this);
				// Sets hasGivenHand when any non-cancelled proposition belongs to the current
				// user; cancelled ones let the user offer again.
				if (task.getTaskPropositions() != null) {
					for (EvrelorTaskPropDTO prop : task
							.getTaskPropositions()) {
						if ((!prop.getCancel())
								&& (prop.getUserHandlerId().longValue() == currentUser
										.getId().longValue())) {
							hasGivenHand = true;
						}
					}
				}
			}

			// Contact is offered only to the two parties of an in-progress or done task: the owner
			// sees the handler's full name, the handler sees the owner's short name. NO_ONE
			// matches neither branch, so the button keeps its laid-out visibility.
			if (task.isStatutInProgress() || task.isStatutDone()) {
				if (userRole == TaskRole.NEEDER
						&& task.getUserHandler() != null) {
					this.findViewById(R.id.task_details_see_user_contact_button)
							.setVisibility(View.VISIBLE);
					this.findViewById(R.id.task_details_see_user_contact_button)
							.setOnClickListener(this);
					((Button) this
							.findViewById(R.id.task_details_see_user_contact_button))
							.setText(getString(
									R.string.task_details_see_user_contact_button_label,
									NameFormatter.format(
											task.getUserHandler().getFirstName(),
											task.getUserHandler().getLastName())));
				} else if (userRole == TaskRole.HANDLER) {
					this.findViewById(
							R.id.task_details_see_user_contact_button)
							.setVisibility(View.VISIBLE);
					this.findViewById(
							R.id.task_details_see_user_contact_button)
							.setOnClickListener(this);
					((Button) this
							.findViewById(R.id.task_details_see_user_contact_button))
							.setText(getString(
									R.string.task_details_see_user_contact_button_label,
									task.getUserOwnerShortName()));
				}
			} else {
				this.findViewById(R.id.task_details_see_user_contact_button)
						.setVisibility(View.GONE);
			}

			// Taches en cours
			if (task.isStatutInProgress()) {
				// Labels the in-progress button with the first accepted, non-cancelled
				// proposition; the break stops at that one, and with no match this section is left
				// untouched.
				for (EvrelorTaskPropDTO prop : task
						.getTaskPropositions()) {
					if (prop.getAccepted() && (!prop.getCancel())) {
						this.findViewById(R.id.task_details_content_3_layout)
								.setVisibility(View.VISIBLE);
						this.findViewById(R.id.task_details_sep_view)
								.setVisibility(View.VISIBLE);
						this.findViewById(R.id.task_details_in_progress_button)
								.setVisibility(View.VISIBLE);
						this.findViewById(R.id.task_details_in_progress_button)
								.setOnClickListener(this);
						((Button) this
								.findViewById(R.id.task_details_in_progress_button))
								.setText(getString(
										R.string.task_details_in_progress_label,
										NameFormatter
												.format(prop.getUserFirstName(),
														prop.getUserLastName())));
						break;
					}
				}
				// Only the owner may report a problem or mark the task done while it is in
				// progress.
				if (userRole == TaskRole.NEEDER) {
					this.findViewById(R.id.task_details_problem_button)
							.setVisibility(View.VISIBLE);
					this.findViewById(R.id.task_details_problem_button)
							.setOnClickListener(this);
					this.findViewById(R.id.task_details_done_button)
							.setVisibility(View.VISIBLE);
					this.findViewById(R.id.task_details_done_button)
							.setOnClickListener(this);
				}
			} else {
				this.findViewById(R.id.task_details_problem_button)
						.setVisibility(View.GONE);
				this.findViewById(R.id.task_details_done_button)
						.setVisibility(View.GONE);
				this.findViewById(R.id.task_details_in_progress_button)
						.setVisibility(View.GONE);
			}

			// Address
			if (task.isStatutAvailable()
					|| (!(userRole == TaskRole.NO_ONE || !task
							.isStatutInProgress()))) {
				// Shown for open tasks, or for in-progress tasks viewed by the owner or handler:
				// !(NO_ONE || !inProgress) equals role != NO_ONE && inProgress.
				this.findViewById(R.id.task_details_address_layout)
						.setVisibility(View.VISIBLE);
				this.findViewById(R.id.task_details_address_layout)
						.setOnClickListener(this);
				// The map is requested from a pre-draw listener because loadMapImage reads the
				// view's width and height, which are only known after layout.
				addressImageView.getViewTreeObserver().addOnPreDrawListener(
						new MapPreDrawListener(this));
			} else {
				this.findViewById(R.id.task_details_address_layout)
						.setVisibility(View.GONE);
			}

			// Task Done
			if (task.isStatutDone()) {
				if (task.getUserHandler() != null) {
					this.findViewById(R.id.task_details_content_3_layout)
							.setVisibility(View.VISIBLE);
					this.findViewById(R.id.task_details_sep_view)
							.setVisibility(View.VISIBLE);

					this.findViewById(R.id.task_details_done_by_button)
							.setVisibility(View.VISIBLE);
					this.findViewById(R.id.task_details_done_by_button)
							.setOnClickListener(this);

					String label = NameFormatter.format(task
							.getUserHandler().getFirstName(), task
							.getUserHandler().getLastName());
					((Button) this
							.findViewById(R.id.task_details_done_by_button))
							.setText(getString(
									R.string.task_details_done_by_label, label));
				}

				// Without feedback, only the owner gets the leave-feedback button while everyone
				// sees the no-rating text; with feedback, its comment and note are shown instead.
				if (task.getTaskFeedback() == null) {
					if (userRole == TaskRole.NEEDER) {
						this.findViewById(R.id.task_details_leave_feedback_button)
								.setVisibility(View.VISIBLE);
						this.findViewById(R.id.task_details_leave_feedback_button)
								.setOnClickListener(this);
					}
					this.findViewById(R.id.task_details_no_rating_text_view)
							.setVisibility(View.VISIBLE);
				} else {
					this.findViewById(R.id.task_details_leave_feedback_button)
							.setVisibility(View.GONE);
					this.findViewById(R.id.task_details_no_rating_text_view)
							.setVisibility(View.GONE);

					EvrelorTaskFeedback taskFeedback = task.getTaskFeedback();

					this.findViewById(R.id.task_details_feedback_layout)
							.setVisibility(View.VISIBLE);

					// A missing or empty comment swaps the quoted message for the empty-feedback
					// text.
					if (taskFeedback.getComment() != null
							&& taskFeedback.getComment().length() > 0) {
						((TextView) this
								.findViewById(R.id.task_details_feedback_message_text_view))
								.setText("\"" + task.getTaskFeedback().getComment()
										+ "\"");
					} else {
						this.findViewById(
								R.id.task_details_feedback_message_text_view)
								.setVisibility(View.GONE);
						this.findViewById(
								R.id.task_details_feedback_empty_text_view)
								.setVisibility(View.VISIBLE);
					}
					// The note's int value sets the rating bar; a null note leaves the bar
					// unchanged.
					if (taskFeedback.getNote() != null) {
						((RatingBar) this.findViewById(R.id.task_details_feedback_rating_bar)).setRating(taskFeedback.getNote().intValue());
					}
				}
			}

			// Task Delete
			if (task.isStatutDelete()) {
				// A deleted task hides the main content, the date and the report button, and shows
				// a notice naming the owner.
				this.findViewById(R.id.task_details_content_2_layout)
						.setVisibility(View.GONE);
				this.findViewById(R.id.task_details_post_at_text_view)
						.setVisibility(View.GONE);
				this.findViewById(R.id.task_details_report_button)
						.setVisibility(View.GONE);

				this.findViewById(R.id.task_details_content_3_layout)
						.setVisibility(View.VISIBLE);

				this.findViewById(R.id.task_details_deleted_text_view)
						.setVisibility(View.VISIBLE);
				((TextView) this
						.findViewById(R.id.task_details_deleted_text_view))
						.setText(getString(
								R.string.task_details_deleted_label,
								task.getUserOwnerShortName()));
			}

			// Share
			if (task.isStatutAvailable() || (!task.isStatutDelete())
					&& (userRole == TaskRole.NEEDER || userRole == TaskRole.HANDLER)) {
				// Java binds && before ||, so sharing is offered for any open task, or for a
				// not-deleted task viewed by its owner or handler.
				this.findViewById(R.id.task_details_share_layout).setVisibility(
						View.VISIBLE);
				this.findViewById(R.id.task_details_share_button)
						.setOnClickListener(this);
				this.findViewById(R.id.task_details_share_facebook_button)
						.setOnClickListener(this);
			} else {
				this.findViewById(R.id.task_details_share_layout).setVisibility(
						View.GONE);
			}

			// Propositions
			if ((userRole == TaskRole.NEEDER && task.isStatutAvailable())) {

				Button proposalButton = (Button) this
						.findViewById(R.id.task_details_proposal_button);
				proposalButton.setVisibility(View.VISIBLE);
				// The count is passed as argument 0 of the label pattern through MessageFormat;
				// with no propositions it is 0 and no click listener is set, so the list cannot be
				// opened from here.
				if ((task.getTaskPropositions() == null)
						|| (task.getTaskPropositions().size() == 0)) {
					proposalButton.setText(MessageFormat.format(
							getString(R.string.task_details_proposal_button_label),
							0));
				} else {
					proposalButton.setText(MessageFormat
							.format(getString(R.string.task_details_proposal_button_label),
									task.getTaskPropositions().size()));
					proposalButton.setEnabled(true);
					proposalButton.setOnClickListener(this);
				}
			} else {
				this.findViewById(R.id.task_details_proposal_button)
						.setVisibility(View.GONE);
			}

			// Cancel
			if (userRole == TaskRole.NEEDER
					&& task.isStatutAvailable()) {
				this.findViewById(R.id.task_details_cancel_button).setVisibility(
						View.VISIBLE);
				this.findViewById(R.id.task_details_cancel_button)
						.setOnClickListener(this);
			} else {
				this.findViewById(R.id.task_details_cancel_button).setVisibility(
						View.GONE);
			}

			// Report
			this.findViewById(R.id.task_details_report_button).setOnClickListener(
					this);
			// A flagged task shows the report button as selected; onClick reads the same flag to
			// choose the report-again wording.
			if (task.getFlaged()) {
				this.findViewById(R.id.task_details_report_button).setSelected(true);
			}

			// Questions and answers load for open and in-progress tasks; only open tasks accept
			// new messages, so the write button is hidden for in-progress ones.
			if (task.isStatutAvailable() || task.isStatutInProgress()) {
				this.findViewById(R.id.task_details_qandr_layout).setVisibility(
						View.VISIBLE);
				loadQandr();
				if (task.isStatutAvailable()) {
					this.findViewById(R.id.task_details_qandr_message_button)
							.setOnClickListener(this);
					this.findViewById(R.id.task_details_qandr_send_button)
							.setOnClickListener(this);

					// The owner's button is labelled as a response and everyone else's as a
					// question; only for non-owners is it made visible here.
					if (userRole == TaskRole.NEEDER) {
						((Button) this
								.findViewById(R.id.task_details_qandr_message_button))
								.setText(R.string.task_details_qandr_response_button_label);
					} else {
						((Button) this
								.findViewById(R.id.task_details_qandr_message_button))
								.setText(R.string.task_details_qandr_question_button_label);
						this.findViewById(R.id.task_details_qandr_message_button)
								.setVisibility(View.VISIBLE);
					}
					((TextView) this
							.findViewById(R.id.task_details_qandr_send_edit_text))
							.setOnEditorActionListener(new QandrEditorActionListener(
									this));

				} else {
					this.findViewById(R.id.task_details_qandr_message_button)
							.setVisibility(View.GONE);
				}

			} else {
				this.findViewById(R.id.task_details_qandr_layout).setVisibility(
						View.GONE);
			}

			// Historique
			if (!task.isStatutDelete()) {
				this.findViewById(R.id.task_details_history_button)
						.setOnClickListener(this);
				this.findViewById(R.id.task_details_history_close_button)
						.setOnClickListener(this);

				LinearLayout layoutLogs = (LinearLayout) this
						.findViewById(R.id.task_details_history_content_layout);
				// Clears earlier rows so that a reload does not duplicate the timeline.
				layoutLogs.removeAllViews();
				Iterator<String[]> it = HistoryLogFormatter.format(
						getApplicationContext(),
						task.getHistoryLog()).iterator();
				View vLog;
				while (it.hasNext()) {
					// Each formatted entry is a pair: index 0 fills the date field and index 1 the
					// line text.
					String[] log = it.next();
					vLog = LayoutInflater.from(getApplicationContext())
							.inflate(
									getResources().getLayout(
											R.layout.cmpt_timeline_item), null);
					((TextView) vLog
							.findViewById(R.id.cmpt_timeline_date_text_view))
							.setText(log[0]);
					((TextView) vLog
							.findViewById(R.id.cmpt_timeline_line_text_view))
							.setText(log[1]);
					layoutLogs.addView(vLog, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				// An end marker image closes the timeline after the last entry, also when there
				// are no entries.
				ImageView endImg = new ImageView(getApplicationContext());
				endImg.setImageResource(R.drawable.img_timeline_end);
				layoutLogs.addView(endImg, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				this.findViewById(R.id.task_details_history_button).setVisibility(
						View.GONE);
			}

			// Display all view
			this.findViewById(R.id.screen_content).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides both the empty text and the content text, then starts TaskQandrLoadTask to fetch the
	 * messages.
	 */
	final void loadQandr() {
		this.findViewById(R.id.task_details_qandr_empty_text_view)
				.setVisibility(View.GONE);
		this.findViewById(R.id.task_details_qandr_content_text_view)
				.setVisibility(View.GONE);
		(new TaskQandrLoadTask(this, this, R.drawable.ic_spinner_evrelor))
				.launch();
	}

	/**
	 * Collapses the input back to the write button, reads and clears the field, and sends the text
	 * through TaskQandrSendTask when it is non-empty and passes isChatMessageValid.
	 */
	final void sendQandrMessage() {
		this.findViewById(R.id.task_details_qandr_empty_text_view)
				.setVisibility(View.GONE);
		this.findViewById(R.id.task_details_qandr_content_text_view)
				.setVisibility(View.GONE);
		this.findViewById(R.id.task_details_qandr_send_layout).setVisibility(
				View.GONE);
		this.findViewById(R.id.task_details_qandr_message_button)
				.setVisibility(View.VISIBLE);
		// The text is trimmed and each "<java" occurrence removed before any check; the field is
		// emptied whatever the outcome.
		String message = ((TextView) this
				.findViewById(R.id.task_details_qandr_send_edit_text))
				.getText().toString().trim().replace("<java", "");
		((TextView) this.findViewById(R.id.task_details_qandr_send_edit_text))
				.setText("");
		// A message that is empty after trimming is dropped without any dialog.
		if (message.length() > 0) {
			if (StringUtils.isChatMessageValid(message)) {
				String postMessage = null;
				// The owner's text is wrapped as a response signed with the owner's short name;
				// anyone else's as a question signed with the current user's full name.
				if (userRole == TaskRole.NEEDER) {
					postMessage = getString(
							R.string.task_details_qandr_response_content,
							message, task.getUserOwnerShortName());
				} else {
					postMessage = getString(
							R.string.task_details_qandr_question_content,
							message,
							NameFormatter.format(currentUser.getFirstName(),
									currentUser.getLastName()));
				}
				(new TaskQandrSendTask(this, this,
						R.drawable.ic_spinner_evrelor, postMessage)).launch();
			} else {
				// Request code -1 matches no case in onDialogConfirmed, so this dialog only
				// informs.
				showDialog(-1, R.string.common_label_error,
						R.string.common_label_moderation_message,
						new int[] { R.string.common_label_ok });
			}
		}
	}

	@Override
	public void onActionBarBack() {
		onBackPressed();
	}

	@Override
	protected void onDialogConfirmed(int requestCode) {
		// Each code is the one passed to showDialog in onClick: 531 done, 532 cancel, 533 report,
		// and 534 the email-check warning, whose confirm opens the user's own profile.
		switch (requestCode) {
		case 531:
			confirmDone();
			break;
		case 532:
			cancelTask();
			break;
		case 533:
			(new TaskReportTask(this)).run();
			// The flag and the selected state are set at once, so a second report click shows the
			// report-again wording without a reload.
			task.setFlaged(true);
			this.findViewById(R.id.task_details_report_button).setSelected(true);
			break;
		case 534:
			ProfileActivity.startProfile(this);
			break;
		}
	}

	@Override
	public void onActionBarItemSelected(Integer idItem) {
		// The help item opens the tutorial with argument 3; other items are ignored, as is every
		// item while clicks are not allowed.
		if (isClickAllowed()) {
			switch (idItem) {
			case R.id.action_bar_help:
				TutorialActivity.start(this, 3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActionBarHome() {
	}

	/**
	 * Requests 540 and 560 that succeed close this screen with result 535; 580 and 590 reload the
	 * task and keep 535 as the result for when the user leaves with back. Other codes or non-OK
	 * results change nothing.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (request == 540
				&& result == Activity.RESULT_OK) {
			setResult(535);
			finish();
		} else if (request == 560
				&& result == Activity.RESULT_OK) {
			setResult(535);
			finish();
		} else if (request == 580
				&& result == Activity.RESULT_OK) {
			reloadTask();
			resultCode = 535;
		} else if (request == 590
				&& result == Activity.RESULT_OK) {
			reloadTask();
			resultCode = 535;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the history overlay; only when it is hidden does the screen finish
		// with resultCode.
		if (findViewById(R.id.task_details_history_screen).getVisibility() == View.VISIBLE) {
			setHistoryVisible(false);
		} else {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while isClickAllowed is false.
		if (isClickAllowed()) {
			// The avatar and the name button both open the owner's profile; the in-progress and
			// done-by buttons open the handler's profile when one is set.
			switch (v.getId()) {
			case R.id.task_details_user_avatar_view:
				ProfileActivity.startOtherProfile(this,
						task.getUserOwnerId());
				break;
			case R.id.task_details_view_needer_profile_button:
				ProfileActivity.startOtherProfile(this,
						task.getUserOwnerId());
				break;

			case R.id.task_details_report_button: // report
				showDialog(
						533,
						R.string.common_label_confirm,
						task.getFlaged() ? R.string.report_dialog_confirm_report_again
								: R.string.report_dialog_confirm_report,
						new int[] { R.string.common_label_report,
								R.string.common_label_cancel });
				break;

			case R.id.task_details_in_progress_button: // task en cours
				if (task != null && task.getUserHandler() != null) {
					ProfileActivity.startOtherProfile(this,
							task.getUserHandler().getId());
				}
				break;
			case R.id.task_details_done_by_button: // task effetuer
				if (task != null && task.getUserHandler() != null) {
					ProfileActivity.startOtherProfile(this,
							task.getUserHandler().getId());
				}
				break;
			case R.id.task_details_give_a_hand_button: // Give a hand
				// An unverified email is checked first, with dialog 534 offering the profile
				// screen; next, an earlier non-cancelled proposition blocks a second one;
				// otherwise the proposal screen opens.
				if (!currentUser.getMailCheck()) {
					showDialog(
							534,
							R.string.common_label_warning,
							R.string.task_details_dialog_alert_need_check_mail,
							new int[] { R.string.common_label_ok,
									R.string.common_label_do_it_later });
				} else if (hasGivenHand) {
					showDialog(
							-1,
							R.string.common_label_warning,
							R.string.task_details_dialog_alert_already_give_hand,
							new int[] { R.string.common_label_ok });
				} else {
					TaskMakePropActivity.launch(this, task);
				}
				break;
			case R.id.task_details_leave_feedback_button: // Leave Feedback
				TaskLeaveFeedbackActivity.start(this, task);
				break;
			case R.id.task_details_see_user_contact_button: // Contact
				// The owner opens the contact screen with startAsHandler and the handler with
				// startAsNeeder; NO_ONE opens nothing.
				if (userRole == TaskRole.NEEDER) {
					TaskUserContactActivity.startAsHandler(this,
							task);
				} else if (userRole == TaskRole.HANDLER) {
					TaskUserContactActivity.startAsNeeder(this,
							task);
				}
				break;
			case R.id.task_details_done_button: // Task Done
				// The confirmation names the user of the first accepted proposition; the inner
				// break ends only the loop, and with no accepted proposition no dialog appears.
				for (EvrelorTaskPropDTO prop : task
						.getTaskPropositions()) {
					if (prop.getAccepted()) {
						showDialog(
								531,
								R.string.common_label_warning,
								R.string.task_details_dialog_confirm_done,
								new int[] {
										R.string.common_label_confirm,
										R.string.common_label_cancel },
								NameFormatter.format(
										prop.getUserFirstName(),
										prop.getUserLastName()));
						break;
					}
				}
				break;
			case R.id.task_details_problem_button: // Take Problem
				if (userRole == TaskRole.NEEDER) {
					TaskProblemActivity.start(this, task);
				}
				break;
			case R.id.task_details_proposal_button: // Proposals
				TaskListPropActivity.start(this, task);
				break;
			case R.id.task_details_cancel_button: // Cancel Task
				if (userRole == TaskRole.NEEDER) {
					showDialog(532,
						R.string.common_label_warning,
						R.string.task_details_dialog_confirm_cancel,
						new int[] {
								R.string.common_label_confirm,
								R.string.common_label_cancel });
				}
				break;
			case R.id.task_details_qandr_message_button: // Add Q&R message
				// Swaps the write button for the input row, focuses the field and asks for the
				// soft keyboard; "input_method" is the value of Context.INPUT_METHOD_SERVICE.
				findViewById(R.id.task_details_qandr_message_button)
						.setVisibility(View.GONE);
				findViewById(R.id.task_details_qandr_send_layout)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.task_details_qandr_send_edit_text)
						.requestFocus();
				((InputMethodManager) getSystemService("input_method"))
						.showSoftInput(
								findViewById(R.id.task_details_qandr_send_edit_text),
								InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.task_details_qandr_send_button: // Send Q&R message
				sendQandrMessage();
				break;
			case R.id.task_details_address_layout: // See address on a map
				// The coordinates are narrowed to float for MapIntentHelper.
				MapIntentHelper.showLocation(getApplicationContext(), Float
						.valueOf(task.getLocLatitude().floatValue()), Float
						.valueOf(task.getLocLongitude().floatValue()));
				break;
			case R.id.task_details_share_facebook_button: // Share
															// on
															// facebook
				share(true);
				break;
			case R.id.task_details_share_button: // Share on
													// twitter
				share(false);
				break;
			case R.id.task_details_history_button:
				setHistoryVisible(true);
				break;
			case R.id.task_details_history_close_button:
				setHistoryVisible(false);
				break;
			}
		}
	}

	/**
	 * Resets the shared static flags, loads the current user, sets up the action bar with a help
	 * action, finds the map view, restores taskId if needed and starts loading the task. The reset
	 * matters because static values survive from any earlier instance of this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_task_details);

		userRole = TaskRole.NO_ONE;
		resultCode = -1;
		pendingFlag = false;
		hasGivenHand = false;

		// Must come before reloadTask, since bindTask compares ids with currentUser.
		currentUser = CurrentUserProvider.getInstance(this).getCurrentUser();

		ActionBarManager.getInstance().setActionBar(
				(MyActionBar) this
						.findViewById(R.id.task_details_action_bar));
		ActionBarManager.getInstance().setListener(this);
		// The back arrow is hidden and home enabled, but onActionBarHome is empty, so a home tap
		// does nothing.
		ActionBarManager.getInstance().setBackVisible(false);
		ActionBarManager.getInstance().setHomeEnabled(true);
		ActionBarManager.getInstance().setTitle(
				getResources().getString(
						R.string.task_details_action_bar_label));
		ActionBarManager.getInstance().addAction(R.id.action_bar_help,
				R.drawable.ic_ab_help, "help");
		ActionBarManager.getInstance().refresh();

		addressImageView = (ImageView) this
				.findViewById(R.id.task_details_address_image_view);

		// taskId is restored only when no start call set it; a missing key reads as 0 and, like
		// any value of 0 or less, is ignored.
		if (taskId == null){
			if(savedInstanceState.getLong("evrelorTaskId") > 0){
				taskId = savedInstanceState.getLong("evrelorTaskId");
			}
		}
		reloadTask();
	}
	
	/**
	 * Saves the current taskId so that onCreate can restore it when the static field is null.
	 */
	@Override protected void onSaveInstanceState (Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("evrelorTaskId", taskId);
	}

}
