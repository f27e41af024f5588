/*
 * Shows a user's profile screen: avatar, description, a report checkbox, received feedbacks, and
 * either a read-only list of the user's helper categories or, on the viewer's own profile,
 * editable helper settings. A loader started in onCreate delivers UserProfileData to
 * onLoadFinished, which passes it to displayUserDetailsData; that method stores it in
 * mUserProfileData and builds the views from it. Which user is shown, and whether it is the
 * viewer's own profile, come from extras on the hosting activity's intent. Helper-setting
 * listeners change mUserProfileData.helperConfig in place and call HelperConfigHandler, which
 * waits one second after the last change and then starts an AsyncTask that uploads the config and
 * sends a local broadcast.
 */
package com.evrelor.client.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.fragment.dialog.MessageDialog.MessageDialogCallback;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.UserDetailsLoader;
import com.evrelor.client.android.loader.UserDetailsLoader.UserProfileData;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.ui.layout.HelperCategorySwitchView;
import com.priretec.fwk.ui.textView.TextViewFontRobotoRegular;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.android.utils.ModerationUtils;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2UserFeedback;
import com.evrelor.client.webservice.model.V2UserHelperConfig;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.util.ArrayList;
import java.util.List;

public class UserDetailsFragment extends Fragment
        implements LoaderCallbacks<UserProfileData> {

    private static final String LOG_TAG = UserDetailsFragment.class.getSimpleName();

    /**
     * Last data passed to displayUserDetailsData. The listeners read and change it, so its
     * helperConfig is the object later handed to the upload task.
     */
    private UserProfileData mUserProfileData;
    /**
     * Every helper-setting listener sends its change through this handler, which delays and merges
     * uploads.
     */
    private HelperConfigHandler mHelperConfigHandler;

    private ImageView mAvatarImageView;
    private TextView mDescriptionTextView;
    private CheckBox mFlagUserCheckBox;
    private TextView mHelperAlertDistanceTextView;
    private SeekBar mHelperAlertDistanceSeekBar;
    /**
     * Rebuilt on each call to displayUserHelperConfigLayout. The category listener reads every
     * switch in it to compute the selection, so it must hold exactly the switches currently shown.
     */
    private List<HelperCategorySwitchView> mHelperCategorySwitchList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_details, container, false);

        // Built here on the UI thread, so Looper.myLooper() ties the handler to the main looper
        // and delayed records run on that thread.
        mHelperConfigHandler = new HelperConfigHandler(getActivity().getApplicationContext());

        mFlagUserCheckBox = (CheckBox) rootView.findViewById(R.id.user_details_flag_checkbox);
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_details_owner_avatar);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.user_details_desc_textview);
        mHelperAlertDistanceTextView = (TextView) rootView.findViewById(
                R.id.user_details_helper_config_alert_distance_textview);
        mHelperAlertDistanceSeekBar = (SeekBar) rootView.findViewById(
                R.id.user_details_helper_config_alert_distance_seekbar);

        return rootView;
    }

    /***********************************************************************************************
     * Fragment lifecycle
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader id is the enum ordinal. With initLoader, an existing loader of that id is
        // reused and its last result delivered again, instead of a new load being started.
        getLoaderManager().initLoader(LoaderId.USER_PROFILE_DETAILS.ordinal(), null, this);

        setHasOptionsMenu(true);
        displayUserDetailsData(new UserProfileData());
    }

    /***********************************************************************************************
     * Menu
     **********************************************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit action appears only on the viewer's own profile, and the validate action stays
        // hidden here. The supportInvalidateOptionsMenu call made after a server load runs this
        // again.
        menu.findItem(R.id.action_user_edit).setVisible(isUserOwner());
        menu.findItem(R.id.action_user_edit_valid).setVisible(false);
    }

    /***********************************************************************************************
     * Loader callbacks
     **********************************************************************************************/

    @Override
    public Loader<UserProfileData> onCreateLoader(int id, Bundle bundle) {
        // The cast requires this fragment to be hosted by UserDetailsActivity; the loader gets
        // that activity along with the application context.
        return new UserDetailsLoader(getActivity().getApplicationContext(),
                (UserDetailsActivity) getActivity());
    }

    @Override
    public void onLoadFinished(Loader<UserProfileData> loader, UserProfileData userProfileData) {
        // A null result leaves whatever is already displayed unchanged.
        if (userProfileData != null) {
            displayUserDetailsData(userProfileData);
        }
    }

    @Override
    public void onLoaderReset(Loader<UserProfileData> loader) {
        // Nothing to do
    }

    /***********************************************************************************************
     * Utils
     **********************************************************************************************/

    private boolean isUserOwner() {
        // Reads an extra set by whoever started the activity; if it is missing the result is
        // false, and the profile is treated as someone else's.
        return getActivity().getIntent().getBooleanExtra(
                "UserDetailsActivity.user.own.profile", false);
    }

    /**
     * Sets the avatar on every call, but builds the rest of the screen only when the data says it
     * came from the server. It can run again for the same view, so each container it fills is
     * cleared before it is rebuilt.
     */
    private void displayUserDetailsData(UserProfileData userProfileData) {
        // getView() is null before onCreateView has returned and after the view is destroyed, and
        // every later step looks up its widgets through it.
        if (!isAdded() || getView() == null) {
            return;
        }

        mUserProfileData = userProfileData;

        // The avatar URL is built from the user-id extra, which defaults to -1 when absent. The
        // placeholder stays if the image cannot be loaded.
        PicassoHelpy.with(getActivity())
                .load(EvrelorGae.obtainGetUserAvatarUrl(getActivity().getIntent().getLongExtra(
                        "UserDetailsActivity.user.id", -1L)))
                .placeholder(R.drawable.img_default_avatar)
                .into(mAvatarImageView);

        // Until server data arrives, only the avatar is set and everything below is skipped.
        if (mUserProfileData.isLoadFromServer) {
            // Owners can tap the avatar or description to edit them and get the editable helper
            // settings; other viewers get the read-only helper summary.
            if (isUserOwner()) {
                mAvatarImageView.setOnClickListener(mEditOnClickListener);
                mDescriptionTextView.setOnClickListener(mEditOnClickListener);

                displayUserHelperConfigLayout(userProfileData);
            } else {
                displayUserHelperDataReadLayout(userProfileData);
            }
            ((UserDetailsActivity) getActivity()).showActionBarWithUserShortName();
            // Update menu
            getActivity().supportInvalidateOptionsMenu();

            // For the owner, aboutMe is set as it is, and the grey hint shows when it is empty.
            // For other viewers, an empty aboutMe is replaced by a fixed label.
            mDescriptionTextView.setVisibility(View.VISIBLE);
            if (isUserOwner()) {
                mDescriptionTextView.setHint(R.string.connect_helper_complete_profil_description_hint_lebel);
                mDescriptionTextView.setHintTextColor(getResources().getColor(R.color.evrelor_grey_extra_light));
                mDescriptionTextView.setText(mUserProfileData.user.getAboutMe());
            } else if (!TextUtils.isEmpty(mUserProfileData.user.getAboutMe())) {
                mDescriptionTextView.setText(mUserProfileData.user.getAboutMe());
            } else {
                mDescriptionTextView.setText(R.string.user_profile_details_desc_empty_label);
            }
            // The report checkbox appears only on another user's profile whose account is active.
            // A user already flagged starts checked.
            if (!getActivity().getIntent().getBooleanExtra("UserDetailsActivity.user.own.profile", false)
                    && mUserProfileData.user.getActived()) {
                mFlagUserCheckBox.setVisibility(View.VISIBLE);
                mFlagUserCheckBox.setOnClickListener(mFlagUserOnClickListener);
                if (mUserProfileData.user.getFlaged()) {
                    mFlagUserCheckBox.setChecked(true);
                }
            } else {
                mFlagUserCheckBox.setVisibility(View.GONE);
            }

            // Display user feedbacks
            if (mUserProfileData.user.getFeedbackCount() != null
                    && mUserProfileData.user.getFeedbackCount() > 0) {
                // Reached only for a non-null count above zero; the null check avoids unboxing a
                // null Integer. For a count of 3, the label is formatted with 3 and the bar shows
                // the average note.
                getView().findViewById(R.id.user_details_no_feedback_textview).setVisibility(View.GONE);
                getView().findViewById(R.id.user_details_feedback_value_layout).setVisibility(View.VISIBLE);

                ((TextView) getView().findViewById(R.id.user_details_rating_textview)).setText(
                        getString(R.string.user_profile_details_feedbacks_label, mUserProfileData.user.getFeedbackCount()));
                ((RatingBar) getView().findViewById(R.id.user_details_rating_bar))
                        .setRating(mUserProfileData.user.getFeedbackAvgNote());
            } else {
                // A null or zero count hides the value layout and formats the no-feedback text
                // with the shortname extra from the intent.
                getView().findViewById(R.id.user_details_feedback_value_layout).setVisibility(View.GONE);

                getView().findViewById(R.id.user_details_no_feedback_textview).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.user_details_no_feedback_textview)).setText(
                        getString(R.string.user_profile_details_no_feedback_label,
                                getActivity().getIntent().getStringExtra("UserDetailsActivity.user.shortname")));
            }

            LinearLayout feedbacksLinearLayout = (LinearLayout) getView().findViewById(R.id.user_details_feedbacks_linearlayout);
            // Cleared on every server load, so a reload replaces the feedback rows instead of
            // appending duplicates.
            feedbacksLinearLayout.removeAllViews();
            // With a null or empty list the container stays empty and its visibility is left as it
            // was.
            if (mUserProfileData.feedbacks != null && !mUserProfileData.feedbacks.isEmpty()) {
                feedbacksLinearLayout.setVisibility(View.VISIBLE);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (V2UserFeedback feedback : mUserProfileData.feedbacks) {
                    // Inflated without a parent and then added to the container, one row per
                    // feedback.
                    View feedbackView = inflater.inflate(R.layout.list_item_user_feedback, null);
                    feedbacksLinearLayout.addView(feedbackView);

                    // Author
                    if (isUserOwner()) {
                        // Only the owner can tap a feedback's author to open that author's
                        // profile.
                        feedbackView.findViewById(R.id.list_item_feedback_author_layout)
                                .setOnClickListener(new FeedbackAuthorOnClickListener(
                                        feedback.getAuthorUserId(), feedback.getAuthorShortName()));
                    }
                    // getAuthorUserId() is unboxed here, so each feedback must carry an author id.
                    PicassoHelpy.with(getActivity())
                            .load(EvrelorGae.obtainGetUserAvatarUrl(feedback.getAuthorUserId().longValue()))
                            .placeholder(R.drawable.img_default_avatar)
                            .into(((ImageView)
                                    feedbackView.findViewById(R.id.list_item_feedback_author_avatar)));
                    ((TextView) feedbackView.findViewById(R.id.list_item_feedback_author_name)).setText(
                            feedback.getAuthorShortName());

                    // Message
                    ((TextView) feedbackView.findViewById(R.id.list_item_feedback_message_textview)).setText(
                            feedback.getComment());
                    ((RatingBar) feedbackView.findViewById(R.id.list_item_feedback_rating_bar)).setRating(
                            feedback.getNote().intValue());
                    ((TextView) feedbackView.findViewById(R.id.list_item_feedback_message_date_textview)).setText(
                            FormatUtils.dateAgo(getActivity(), feedback.getCreationDate()));

                    // The answer button shows only to the owner, and only for feedbacks marked
                    // answer-enabled; every other row hides it explicitly.
                    if (isUserOwner() && feedback.getAnswerEnabled()) {
                        Button answerButton = (Button) feedbackView.findViewById(R.id.list_item_feedback_answer_button);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.setText(
                                getString(R.string.user_profile_details_leave_feedbacks_label, feedback.getAuthorShortName()));
                        // The listener captures the task id, feedback id and author short name
                        // that the answer page is opened with.
                        answerButton.setOnClickListener(new LeaveFeedbackButtonOnClickListener(
                                feedback.getTaskId(), feedback.getId(), feedback.getAuthorShortName()));
                    } else {
                        feedbackView.findViewById(R.id.list_item_feedback_answer_button).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Acts only when helper mode is active and at least one category id is present; otherwise this
     * method changes nothing.
     */
    private void displayUserHelperDataReadLayout(UserProfileData userProfileData) {
        if (getView() != null && userProfileData.helperConfig.isActive()
                && userProfileData.helperConfig.getCategoryIds() != null
                && !userProfileData.helperConfig.getCategoryIds().isEmpty()) {
            getView().findViewById(R.id.user_details_read_helper_data_layout).setVisibility(View.VISIBLE);

            String userHelperNameFormat = getString(R.string.user_profile_helper_read_label,
                    FormatUtils.userShortName(userProfileData.user.getFirstName(), userProfileData.user.getLastName()));
            ((TextView) getView().findViewById(R.id.user_details_read_helper_data_textview)).setText(userHelperNameFormat);

            // One labelled line per helper category
            ViewGroup categoryLayout = (ViewGroup) getView().findViewById(R.id.user_details_read_helper_data_category_layout);
            // Cleared first so that a reload replaces the category rows instead of appending them.
            categoryLayout.removeAllViews();
            Context context = getActivity().getApplicationContext();
            // half_padding goes above and below each row; default_padding separates the category
            // icon from its label.
            int padding = getResources().getDimensionPixelSize(R.dimen.half_padding);
            int compoundDrawablePadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
            for (int categoryId : userProfileData.helperConfig.getCategoryIds()) {
                // The small icon for the category becomes the row's left compound drawable.
                Drawable categoryIcon = CategoryDatastore.with(getActivity().getApplicationContext()).getSmallIcon(categoryId);

                TextView categoryTextView = new TextViewFontRobotoRegular(context);
                // categoryId is used directly as an index into category_labels, so any id outside
                // that array's bounds throws.
                categoryTextView.setText(getResources().getStringArray(R.array.category_labels)[categoryId]);
                categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                categoryTextView.setTextColor(getResources().getColor(R.color.swag_text_black));
                categoryTextView.setLines(1);
                categoryTextView.setEllipsize(TextUtils.TruncateAt.END);

                categoryTextView.setCompoundDrawablesWithIntrinsicBounds(categoryIcon, null, null, null);
                categoryTextView.setCompoundDrawablePadding(compoundDrawablePadding);
                categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
                categoryTextView.setPadding(0, padding, 0, padding);

                categoryLayout.addView(categoryTextView);
            }
        }
    }

    /**
     * Binds the owner's editable helper settings. Each switch gets its checked state before its
     * listener is attached, so building the panel for the first time does not schedule an upload.
     */
    private void displayUserHelperConfigLayout(UserProfileData userProfileData) {
        if (getView() != null) {
            getView().findViewById(R.id.user_details_helper_layout).setVisibility(View.VISIBLE);

            SwitchCompat helperActivationSwitch = (SwitchCompat) getView().findViewById(
                    R.id.user_details_helper_activation_switch);
            helperActivationSwitch.setChecked(userProfileData.helperConfig.isActive());
            helperActivationSwitch.setOnCheckedChangeListener(mActivateHelperOnCheckedChangeListener);
            if (userProfileData.helperConfig.isActive()) {
                ((TextView) getView().findViewById(
                        R.id.user_details_helper_activation_switch_textview))
                        .setText(R.string.user_profile_helper_activation_on_label);
            } else {
                ((TextView) getView().findViewById(
                        R.id.user_details_helper_activation_switch_textview))
                        .setText(R.string.user_profile_helper_activation_off_label);
            }

            // One switch per available category
            ViewGroup categoryLayout = (ViewGroup) getView().findViewById(
                    R.id.user_details_helper_config_category_layout);
            categoryLayout.removeAllViews();
            // A new list matching the freshly created switches; the previous switches go away with
            // the layout's children.
            mHelperCategorySwitchList = new ArrayList<HelperCategorySwitchView>();
            // Switches follow the order of category_available. A category starts on when
            // helperConfig's id list contains it, and off when that list is null.
            for (int categoryId : getResources().getIntArray(R.array.category_available)) {
                HelperCategorySwitchView categorySwitch = new HelperCategorySwitchView(
                        getActivity().getApplicationContext(), categoryId);
                categorySwitch.setChecked(userProfileData.helperConfig.getCategoryIds() != null
                        && userProfileData.helperConfig.getCategoryIds().contains(categoryId));
                categorySwitch.setOnCheckedChangeListener(mHelperCategoryOnCheckedChangeListener);

                mHelperCategorySwitchList.add(categorySwitch);
                categoryLayout.addView(categorySwitch);
            }

            SwitchCompat alertNotifSwitch = (SwitchCompat) getView().findViewById(
                    R.id.user_details_helper_config_alert_notification_switch);
            alertNotifSwitch.setChecked(userProfileData.helperConfig.isAlertNotifEnabled());
            alertNotifSwitch.setOnCheckedChangeListener(mHelperAlertNotificationOnCheckedChangeListener);

            // The seek bar works in steps of 5 km
            mHelperAlertDistanceSeekBar
                    .setOnSeekBarChangeListener(mHelperAlertDistanceOnSeekBarChangeListener);
            // Stored kilometres map to seek bar steps by integer division: 20 km gives progress 4,
            // and 23 km also gives 4, so the bar shows multiples of 5 only. The listener is
            // attached first so that the progress change updates the distance label.
            mHelperAlertDistanceSeekBar.setProgress(
                    userProfileData.helperConfig.getAlertDistanceKm() / 5);

            // Panel visibility follows user.getHelperActive(), with null treated as false, while
            // the switch above reflects helperConfig.isActive().
            setUserHelperConfigVisible(Boolean.TRUE.equals(userProfileData.user.getHelperActive()));
        }
    }

    /**
     * True shows the settings panel and hides the hint asking the user to activate helper mode;
     * false does the reverse.
     */
    private void setUserHelperConfigVisible(boolean visible) {
        if (getView() != null) {
            getView().findViewById(R.id.user_details_helper_activation_hint_textview)
                    .setVisibility(visible ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.user_details_helper_config_layout)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateUserHelperConfig() {
        // Only schedules the upload. It runs one second after the last call and sends this
        // helperConfig object as it stands at that moment.
        mHelperConfigHandler.record(mUserProfileData.helperConfig);
    }

    /***********************************************************************************************
     * Listeners
     **********************************************************************************************/

    private final OnClickListener mEditOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((UserDetailsActivity) getActivity()).showUserEditPage();
        }
    };

    /**
     * A CheckBox has already toggled its state by the time onClick runs, so the branches below
     * reset it as needed.
     */
    private final OnClickListener mFlagUserOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Not flagged yet: the click has just checked the box, and it stays checked only if
            // the user confirms in the dialog.
            if (!mUserProfileData.user.getFlaged()) {
                // First activation
                DialogHelper.showDialog(getActivity(), MessageDialog.newConfirmInstance(
                        getString(R.string.report_user_dialog_confirm_report),
                        mConfirmFlagUserDialogCallback));
            } else {
                // Already activated
                mFlagUserCheckBox.setChecked(true);
                // Already flagged: the click unchecked the box, so it is checked again and an
                // information dialog is shown with no callback.
                DialogHelper.showDialog(getActivity(), MessageDialog.newVerboseInstance(
                        getString(R.string.report_dialog_confirm_report_again), null));
            }
        }
    };

    private final MessageDialogCallback mConfirmFlagUserDialogCallback = new MessageDialog
            .MessageDialogCallback() {
        @Override
        public void onDismiss(int buttonId) {
            switch (buttonId) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Reports this user id and marks the user as flagged locally, so a later click
                    // takes the already-flagged branch.
                    ModerationUtils.flagUser(getActivity().getApplicationContext(),
                            mUserProfileData.user.getId());
                    mUserProfileData.user.setFlaged(true);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                // Any other dismissal unchecks the box that the click had checked.
                default:
                    mFlagUserCheckBox.setChecked(false);
                    break;
            }
        }
    };

    private final OnCheckedChangeListener mActivateHelperOnCheckedChangeListener
            = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning helper mode on requires an enabled location provider; otherwise the switch
            // is turned back off.
            if (isChecked) {
                if (DeviceUtils.isLocationProviderEnable(getActivity()
                        .getApplicationContext())) {
                    ((TextView) getView().findViewById(R.id.user_details_helper_activation_switch_textview)).setText(
                            R.string.user_profile_helper_activation_on_label);

                    FlurryUtils.logEvent(getActivity().getApplicationContext(),
                            FlurryUtils.Event.Profile_HelperCheckOn);
                } else {
                    // Location is disabled: switch the helper mode back off
                    ((SwitchCompat) getView().findViewById(R.id.user_details_helper_activation_switch))
                            .setChecked(false);
                    ((TextView) getView().findViewById(R.id.user_details_helper_activation_switch_textview)).setText(
                            R.string.user_profile_helper_activation_off_label);

                    // Show a dialog to ask for location activation
                    DialogHelper.showDialog(getActivity(),
                            MessageDialog.newWarningInstance(
                                    getString(R.string.connect_helper_complete_profil_dialog_localization_label),
                                    getString(R.string.connect_helper_complete_profil_dialog_localization_activate_button),
                                    mLocalizationActivateDialogCallback));

                    FlurryUtils.logEvent(getActivity().getApplicationContext(),
                            FlurryUtils.Event.Profile_HelperCheckOnButLocalizedFailed);

                    // The setChecked(false) call above runs this listener again with isChecked
                    // false. That nested call takes the off branch, stores active false, hides the
                    // panel and schedules an upload, so returning here keeps true from being
                    // stored over that result.
                    return;
                }
            } else {
                ((TextView) getView().findViewById(R.id.user_details_helper_activation_switch_textview)).setText(
                        R.string.user_profile_helper_activation_off_label);

                FlurryUtils.logEvent(getActivity().getApplicationContext(),
                        FlurryUtils.Event.Profile_HelperCheckOff);
            }

            // Stored in the shared helperConfig before scheduling, so the pending upload sends the
            // new value.
            mUserProfileData.helperConfig.setActive(isChecked);
            setUserHelperConfigVisible(isChecked);
            updateUserHelperConfig();
        }
    };

    private final OnCheckedChangeListener mHelperAlertNotificationOnCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the notification flag in helperConfig and schedules the upload; it does not
            // depend on the other settings.
            mUserProfileData.helperConfig.setAlertNotifEnabled(isChecked);
            updateUserHelperConfig();
        }
    };

    private final OnCheckedChangeListener mHelperCategoryOnCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle rebuilds the whole selection from every switch instead of adding or
            // removing one id. With switches for 1, 3 and 5 where 3 and 5 are on, the list becomes
            // [3, 5].
            List<Integer> categoryIds = new ArrayList<Integer>();

            for (HelperCategorySwitchView categorySwitch : mHelperCategorySwitchList) {
                if (categorySwitch.isChecked()) {
                    categoryIds.add(categorySwitch.getCategoryId());
                }
            }

            mUserProfileData.helperConfig.setCategoryIds(categoryIds);
            updateUserHelperConfig();
        }
    };

    private final OnSeekBarChangeListener mHelperAlertDistanceOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates the label only: progress 6 shows "30 km". Nothing is stored while the bar is
            // being dragged.
            mHelperAlertDistanceTextView.setText(String.format("%s km", progress * 5));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Nothing to do
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saved once when the touch ends: progress 6 stores 30 km. Progress set in code with
            // setProgress does not reach this method, so it is not recorded.
            mUserProfileData.helperConfig.setAlertDistanceKm(seekBar.getProgress() * 5);
            updateUserHelperConfig();
        }
    };

    private final MessageDialogCallback mLocalizationActivateDialogCallback = new MessageDialogCallback() {
        @Override
        public void onDismiss(int buttonId) {
            switch (buttonId) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Opens the system location settings. The helper switch stays off, so the user
                    // must turn it on again after coming back.
                    getActivity().startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    break;
            }
        }
    };

    /***********************************************************************************************
     * Classes
     **********************************************************************************************/

    private static class HelperConfigHandler extends Handler {

        /**
         * The only message type; its id lets record remove a pending upload before posting the
         * next one.
         */
        private static final int MESSAGE_RECORD_HELPER_CONFIG = 0;

        /**
         * Changes that come closer together than this delay produce a single upload.
         */
        private static final long DELAY_MS = 1000l; // 1s

        /**
         * The application context passed in. As a static nested class, the handler keeps no
         * reference to the fragment itself.
         */
        private final Context mContext;

        public HelperConfigHandler(Context context) {
            super(Looper.myLooper());
            mContext = context;
        }

        protected void record(V2UserHelperConfig helperConfig) {
            // Removing the pending message first means only the latest call survives. Toggling two
            // categories 300 ms apart posts one upload, about one second after the second toggle.
            removeMessages(MESSAGE_RECORD_HELPER_CONFIG);
            sendMessageDelayed(obtainMessage(MESSAGE_RECORD_HELPER_CONFIG, helperConfig), DELAY_MS);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RECORD_HELPER_CONFIG:
                    // Runs on the handler's looper, the main thread here, where the AsyncTask is
                    // started. A new task is made every time because one AsyncTask instance can
                    // execute only once.
                    new UpdateUserHelperConfigActionTask(mContext)
                            .execute((V2UserHelperConfig) msg.obj);
                    break;

                default:
                    break;
            }
        }

        private static class UpdateUserHelperConfigActionTask
                extends AsyncTask<V2UserHelperConfig, Void, Void> {

            private final Context mContext;
            private final EvrelorGae.GaeSecureServer mGaeSecureServer;

            public UpdateUserHelperConfigActionTask(Context context) {
                mContext = context;
                // The secure server client is built once per task from the context.
                mGaeSecureServer = EvrelorGae.build(context).getSecureServer();
            }

            @Override
            protected Void doInBackground(V2UserHelperConfig... params) {
                try {
                    V2UserHelperConfig helperConfig = params[0];
                    Log.v(LOG_TAG, "userHelperConfigRecord: " + helperConfig);
                    // An inactive config sends only false with nulls; an active one sends the
                    // notification flag, the distance and the category ids. The preference is
                    // written only after the call returns, so if the call throws, the preference
                    // is left unchanged.
                    if (!helperConfig.isActive()) {
                        mGaeSecureServer.userHelperConfigRecord(false, null, null, null, null);
                        Preferences.setUserHelperActive(mContext, false);
                    } else {
                        mGaeSecureServer.userHelperConfigRecord(true, null,
                                helperConfig.isAlertNotifEnabled(),
                                helperConfig.getAlertDistanceKm(),
                                helperConfig.getCategoryIds());
                        Preferences.setUserHelperActive(mContext, true);
                    }
                } catch (Exception e) {
                    // Any failure is logged and ignored. Nothing retries it, and the broadcast
                    // below is still sent.
                    Log.w(LOG_TAG, "Error when trying to update profile helperConfig.", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after every task, whether the upload worked or not, so
                // receivers must not assume the server state changed.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED"));
            }
        }
    }

    /**
     * Inner class because it needs the fragment's activity. It keeps one feedback author's id and
     * short name and opens that author's profile in a new UserDetailsActivity.
     */
    private class FeedbackAuthorOnClickListener implements OnClickListener {

        private final long mAuthorUserId;
        private final String mAuthorUserShortName;

        public FeedbackAuthorOnClickListener(long authorUserId, String authorUserShortName) {
            super();
            mAuthorUserId = authorUserId;
            mAuthorUserShortName = authorUserShortName;
        }

        @Override
        public void onClick(View v) {
            UserDetailsActivity.startActivity(getActivity(), mAuthorUserId, mAuthorUserShortName);
        }

    }

    /**
     * Inner class because it needs the fragment's activity. It keeps the task id, the id of the
     * feedback being answered and the author's short name, which the feedback page is opened with.
     */
    private class LeaveFeedbackButtonOnClickListener implements OnClickListener {

        private final long mTaskId;
        private final long mFeedbackOriginalId;
        private final String mUserShortName;

        public LeaveFeedbackButtonOnClickListener(long taskId, long feedbackOriginalId,
                                                  String userShortName) {
            super();

            mTaskId = taskId;
            mUserShortName = userShortName;
            mFeedbackOriginalId = feedbackOriginalId;
        }

        /**
         * The button stays without a listener until displayUserDetailsData rebuilds the feedback
         * rows, so repeated taps open the page only once.
         */
        @Override
        public void onClick(View v) {
            // Remove onclick listener to not call it again.
            v.setOnClickListener(null);

            ((UserDetailsActivity) getActivity())
                    .showUserFeedbackPage(mTaskId, mFeedbackOriginalId, mUserShortName);
        }

    }

}
