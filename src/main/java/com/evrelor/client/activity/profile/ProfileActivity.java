/*
 * Shows a user's profile, either the signed-in user's or another member's, with name, place,
 * feedback, about-me text, verification marks, reputation points and badges. The static start
 * methods write the mode, target id and edit flag into static fields before launching. onCreate,
 * the loaders and onActivityResult read those fields back, so they act as the hand-off between
 * caller and screen and are shared by every instance. onCreate binds views, shapes the action bar
 * and buttons by mode, then starts the profile and reputation loads; showUserInfo and showBadges
 * fill the screen from the static user and userStatus. Results from other screens either refresh
 * the profile data or rebuild the whole screen through reload.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.object.EvrelorUserStatus;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.util.AvatarLoader;
import com.evrelor.client.util.CountryFormatter;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

/**
 * User profile activity.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Holds the mode written by the last start method; because it is static, it outlives any one
     * screen and is read again by onCreate, setupActionBar, the loaders and onActivityResult.
     */
    static ProfileMode profileMode = ProfileMode.OTHER_PROFILE;

    /**
     * Read by showUserInfo, onClick and onDialogConfirmed, which all expect it to be set before
     * they run.
     */
    static EvrelorUser user;

    /**
     * Source of the points, level, earned badges and in-progress entries drawn by showBadges.
     */
    static EvrelorUserStatus userStatus;

    static Boolean editable = false;

    /**
     * Only consulted in OTHER_PROFILE mode; MY_PROFILE takes the id from the current session
     * instead.
     */
    private static Long userId;

    static Button editButton;
    private Button verifyInfosButton;
    private Button feedbackButton;

    private TextView nameView;
    private TextView placeView;
    protected static ImageView avatarView;


    /**
     * Opens the signed-in user's profile with the edit flag false; startEditableProfile is the
     * same path with the flag true.
     */
    public static void startProfile(Activity origin) {
        startMyProfile(origin, false);
    }


    /**
     * A null id launches nothing. Otherwise the mode, id and edit flag are written before
     * startActivityForResult, because the new screen reads them when it starts; request code 410
     * is what the caller sees on return.
     */
    public static void startOtherProfile(Activity origin, Long profileId) {
        if (profileId != null) {
            Intent intent = new Intent(origin.getApplicationContext(), ProfileActivity.class);
            profileMode = ProfileMode.OTHER_PROFILE;
            userId = profileId;
            editable = false;
            origin.startActivityForResult(intent, 410);
        }
    }


    /**
     * userId is left untouched here, since MY_PROFILE resolves its id from the session when
     * loading.
     */
    private static void startMyProfile(Activity origin, boolean edit) {
        Intent intent = new Intent(origin.getApplicationContext(), ProfileActivity.class);
        profileMode = ProfileMode.MY_PROFILE;
        editable = edit;
        origin.startActivityForResult(intent, 410);
    }


    public static void startEditableProfile(Activity origin) {
        startMyProfile(origin, true);
    }


    private void loadProfile() {
        showLoading();
        Long profileId;
        // The id comes from the static userId for another member, or from the session's user id
        // for the signed-in user; the avatar and the profile data both load from that same id.
        if (profileMode == ProfileMode.OTHER_PROFILE) {
            profileId = userId;
        } else {
            SessionManager manager = SessionManager.getInstance(this.getApplicationContext());
            UserSession session = manager.getSession();
            profileId = session.getUserId();
        }
        // The avatar loads on its own path straight into avatarView, apart from the profile task
        // that follows.
        AvatarLoader.load(this, avatarView, profileId);
        LoadProfileTask task = new LoadProfileTask(this, this, R.drawable.ic_spinner_evrelor, profileId);
        task.launch();
    }


    /**
     * Reads the static user, so user must be set before this runs; it ends by hiding the loading
     * bar and revealing the content.
     */
    final void showUserInfo() {
        nameView.setText(NameFormatter.format(user.getFirstName(), user.getLastName()));
        // The place line is the zip code, a comma and a space, then the country name that
        // CountryFormatter resolves from the user's country value.
        placeView.setText(new StringBuilder().append(user.getZipCode()).append(", ").append(CountryFormatter.getCountryName(getApplicationContext(), user.getCountry())).toString());

        Integer feedbackCount = user.getFeedbackCount();
        // A null or zero count shows the no-feedback text and hides the feedback button, so the
        // feedback screen can only be opened when there is at least one feedback.
        if (feedbackCount != null && feedbackCount.intValue() > 0) {
            ((TextView) findViewById(R.id.account_feedback_count_text_view)).setText("" + feedbackCount);
            findViewById(R.id.account_no_feedback_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.account_feedback_count_text_view).setVisibility(View.VISIBLE);
            findViewById(R.id.account_feedback_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.account_no_feedback_text).setVisibility(View.VISIBLE);
            findViewById(R.id.account_feedback_count_text_view).setVisibility(View.GONE);
            findViewById(R.id.account_feedback_button).setVisibility(View.INVISIBLE);
        }

        RatingBar ratingBar = (RatingBar) findViewById(R.id.account_feedback_rating_bar);
        ratingBar.setRating(user.getFeedbackAvgNote());

        TextView aboutMeTextView = (TextView) findViewById(R.id.account_about_me_text_view);
        // Text that is blank after trimming counts as empty; otherwise the trimmed text is shown
        // wrapped in double quotes.
        if (user.getAboutMe() != null && user.getAboutMe().trim().length() > 0) {
            aboutMeTextView.setText("\"" + user.getAboutMe().trim() + "\"");
            findViewById(R.id.account_about_me_text_view).setVisibility(View.VISIBLE);
            findViewById(R.id.account_about_me_empty_text_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.account_about_me_empty_text_view).setVisibility(View.VISIBLE);
            findViewById(R.id.account_about_me_text_view).setVisibility(View.GONE);
        }
        // The report button is hidden on one's own profile, so its flagged state is only applied
        // for other members.
        if (profileMode != ProfileMode.MY_PROFILE) {
            findViewById(R.id.account_report_button).setSelected(user.getFlaged());
        }

        findViewById(R.id.account_verify_info_mail_image).setSelected(user.getMailCheck());
        findViewById(R.id.account_verify_info_phone_image).setSelected(user.getPhoneCheck());

        findViewById(R.id.screen_loading_bar).setVisibility(View.GONE);
        findViewById(R.id.screen_content).setVisibility(View.VISIBLE);
    }


    private void loadReputation() {
        showLoading();
        Long profileId;
        if (profileMode == ProfileMode.OTHER_PROFILE) {
            profileId = userId;
        } else {
            SessionManager sessionManager = SessionManager.getInstance(this.getApplicationContext());
            UserSession session = sessionManager.getSession();
            profileId = session.getUserId();
        }
        LoadReputationTask task = new LoadReputationTask(this, this, R.drawable.ic_spinner_evrelor, profileId);
        task.launch();
    }


    /**
     * Reads the static userStatus; the status label's resource name is built from the level, so
     * level 3 gives profile_status_03_label.
     */
    final void showBadges() {
        findViewById(R.id.account_reputation_point_text_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.account_reputation_point_text_view)).setText("" + userStatus.getPoints());
        ((TextView) findViewById(R.id.account_reputation_label_text_view)).setText(getString(getResources().getIdentifier("profile_status_0" + userStatus.getLevel() + "_label", "string", getPackageName())));

        if (userStatus.getBadges() != null && userStatus.getBadges().size() > 0) {
            findViewById(R.id.account_no_badge_text).setVisibility(View.GONE);
            // Badge i goes into the slot whose id is account_badges_0 followed by i + 1, so the
            // first badge fills account_badges_01_layout; each lowercased badge name picks both
            // its ic_ icon and its profile_ label text.
            for (int i = 0; i < userStatus.getBadges().size(); i++) {
                String badge = userStatus.getBadges().get(i);
                View itemView = LayoutInflater.from(getApplicationContext()).inflate(getResources().getLayout(R.layout.cmpt_evrelor_badge_item), null);
                ((ImageView) itemView.findViewById(R.id.cmpt_badge_image_view)).setImageResource(getResources().getIdentifier("ic_" + badge.toLowerCase(), "drawable", getPackageName()));
                ((TextView) itemView.findViewById(R.id.cmpt_badge_text_view)).setText(getResources().getIdentifier("profile_" + badge.toLowerCase() + "_label", "string", getPackageName()));
                RelativeLayout vg = (RelativeLayout) findViewById(getResources().getIdentifier("account_badges_0" + (i + 1) + "_layout", "id", getPackageName()));
                // -2 is the WRAP_CONTENT value, so each badge view keeps its natural size inside
                // its slot.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);

                vg.addView(itemView, params);
            }
        } else {
            findViewById(R.id.account_no_badge_text).setVisibility(View.VISIBLE);
        }
        // In-progress badge details are built only for the signed-in user's own profile.
        if (profileMode != ProfileMode.MY_PROFILE) {
            return;
        }
        // each entry reads badge|score|total|gain
        for (String current : userStatus.getCurrents()) {
            // The pipe is escaped because split takes a regular expression; an entry such as
            // "Helper|3|10|5" becomes helper, 3, 10 and 5, shown as score 3/10 and gain 5.
            String[] comps = current.toLowerCase().split("\\|");
            // getIdentifier returns 0 when no drawable has that name, so an entry whose badge has
            // no icon is skipped.
            if (getResources().getIdentifier("ic_" + comps[0], "drawable", getPackageName()) != 0) {
                String badgeType = comps[0];
                View itemView = LayoutInflater.from(getApplicationContext()).inflate(getResources().getLayout(R.layout.cmpt_evrelor_badge_details), null);
                ((ImageView) itemView.findViewById(R.id.cmpt_badge_image_view)).setImageResource(getResources().getIdentifier("ic_" + badgeType.toLowerCase(), "drawable", getPackageName()));
                ((TextView) itemView.findViewById(R.id.cmpt_badge_title_text_view)).setText(getString(R.string.account_badges_deatils_title_label, getString(getResources().getIdentifier("profile_" + badgeType.toLowerCase() + "_label", "string", getPackageName()))));
                ((TextView) itemView.findViewById(R.id.cmpt_badge_desc_text_view)).setText(getResources().getIdentifier("profile_" + badgeType.toLowerCase() + "_description", "string", getPackageName()));
                ((TextView) itemView.findViewById(R.id.cmpt_badge_score_text_view)).setText(new StringBuilder().append(comps[1]).append("/").append(comps[2]).toString());
                ((TextView) itemView.findViewById(R.id.cmpt_badge_gain_text_view)).setText(comps[3]);
                ((TableLayout) findViewById(R.id.account_reputation_details_badges_table)).addView(itemView);
            }
        }
    }


    /**
     * Badge slots 01 to 08 and the badge details table are emptied first; otherwise a reload would
     * add the new badge views next to the old ones. Both loads run again, since the mode or id may have changed.
     */
    private void reload() {
        findViewById(R.id.screen_loading_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_content).setVisibility(View.GONE);
        for (int i = 1; i < 9; i++) {
            ((RelativeLayout) findViewById(getResources().getIdentifier("account_badges_0" + i + "_layout", "id", getPackageName()))).removeAllViews();
        }
        ((TableLayout) findViewById(R.id.account_reputation_details_badges_table)).removeAllViews();
        // The mode may have switched from MY_PROFILE to OTHER_PROFILE, so the buttons and action
        // bar title are reset before the loads start.
        setupActionBar();
        loadProfile();
        loadReputation();
    }


    private void setupActionBar() {
        // MY_PROFILE shows the edit, verify and badge details buttons and hides the report button;
        // any other mode gets the reverse. The action bar is rebound and retitled each time, so a
        // reload shows the right label.
        if (profileMode == ProfileMode.MY_PROFILE) {
            verifyInfosButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            findViewById(R.id.account_badges_details_button).setVisibility(View.VISIBLE);
            findViewById(R.id.account_report_button).setVisibility(View.GONE);
            ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.account_action_bar));
            ActionBarManager.getInstance().setTitle(getResources().getString(R.string.account_action_bar_label_my));
            ActionBarManager.getInstance().refresh();
            return;
        }

        verifyInfosButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        findViewById(R.id.account_badges_details_button).setVisibility(View.GONE);
        findViewById(R.id.account_report_button).setVisibility(View.VISIBLE);
        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.account_action_bar));
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.account_action_bar_label_other));
        ActionBarManager.getInstance().refresh();
    }


    @Override
    public void onActionBarBack() {
        onBackPressed();
    }


    @Override
    public void onActionBarTitleClick() {
    }


    @Override
    public void onActionBarItemSelected(Integer actionId) {
        // Only the help action is handled; it opens the tutorial with the value 9.
        switch (actionId) {
            case R.id.action_bar_help:
                TutorialActivity.start(this, 9);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 with RESULT_OK refreshes the profile data only. A 430 result with code 431 and an
        // AUTHOR_ID extra switches to that author as another member and rebuilds the screen. A 440
        // result, the code startCheckContact uses, rebuilds only while the signed-in user's own
        // profile is open.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            loadProfile();
        } else if (requestCode == 430 && resultCode == 431) {
            // -1 is the fallback when the extra is absent, so a missing id leaves the screen as it
            // is.
            if (data != null && data.getLongExtra("AUTHOR_ID", -1) != -1) {
                profileMode = ProfileMode.OTHER_PROFILE;
                userId = Long.valueOf(data.getLongExtra("AUTHOR_ID", -1));
                reload();
            }
        } else if (profileMode == ProfileMode.MY_PROFILE && requestCode == 440 && resultCode == RESULT_OK) {
            reload();
        }
    }


    @Override
    public void onBackPressed() {
        if (isClickAllowed()) {
            // Back first closes the reputation details overlay if it is showing; only a back press
            // with the overlay closed finishes the screen.
            if (findViewById(R.id.account_reputation_details_screen).getVisibility() == View.VISIBLE) {
                findViewById(R.id.account_reputation_details_screen).setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            switch (view.getId()) {
                case R.id.account_edit_profile_button:
                    ProfileEditActivity.startEdit(this);
                    break;
                case R.id.account_report_button:
                    // Dialog id 411 routes the confirmation to onDialogConfirmed; the message
                    // switches to the report-again text when the user is already flagged.
                    showDialog(Integer.valueOf(411), R.string.common_label_confirm, user.getFlaged().booleanValue() ? R.string.report_dialog_confirm_report_again : R.string.report_dialog_confirm_report, new int[]{R.string.common_label_report, R.string.common_label_cancel});
                    break;
                case R.id.account_feedback_button:
                    ProfileFeedbackActivity.start(this, user, profileMode);
                    break;
                case R.id.account_badges_details_button:
                    findViewById(R.id.account_reputation_details_screen).setVisibility(View.VISIBLE);
                    break;
                case R.id.account_verify_infos_button:
                    ProfileCheckContactActivity.startCheckContact(this, user);
                    break;
                case R.id.account_reputation_details_close_button:
                    findViewById(R.id.account_reputation_details_screen).setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    protected void onDialogConfirmed(int confirmId) {
        switch (confirmId) {
            case 411:
                // Once the report task's run returns, the user is marked flagged locally and the
                // button is selected, so a later tap asks with the report-again message.
                ReportProfileTask task = new ReportProfileTask(this);
                task.run();
                user.setFlaged(true);
                findViewById(R.id.account_report_button).setSelected(true);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_profile);
        // The action bar is bound and titled by mode here, and setupActionBar below binds and
        // titles it again along with the mode-dependent buttons.
        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.account_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setBackVisible(true);
        ActionBarManager.getInstance().setLogoVisible(false);

        if (profileMode == ProfileMode.MY_PROFILE) {
            ActionBarManager.getInstance().setTitle(getResources().getString(R.string.account_action_bar_label_my));
        } else {
            ActionBarManager.getInstance().setTitle(getResources().getString(R.string.account_action_bar_label_other));
        }
        ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_help), Integer.valueOf(R.drawable.ic_ab_help), "help");
        ActionBarManager.getInstance().refresh();

        editButton = (Button) findViewById(R.id.account_edit_profile_button);
        verifyInfosButton = (Button) findViewById(R.id.account_verify_infos_button);
        editButton.setOnClickListener(this);
        verifyInfosButton.setOnClickListener(this);
        feedbackButton = (Button) findViewById(R.id.account_feedback_button);
        feedbackButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.account_name_text_view);
        placeView = (TextView) findViewById(R.id.account_place_text_view);
        avatarView = (ImageView) findViewById(R.id.account_avatar_image_view);
        findViewById(R.id.account_report_button).setOnClickListener(this);
        findViewById(R.id.account_badges_details_button).setOnClickListener(this);
        findViewById(R.id.account_reputation_details_close_button).setOnClickListener(this);

        // setupActionBar needs the button fields bound above, since it changes their visibility.
        setupActionBar();

        // The two loads start one after the other, each showing the loading indicator first.
        loadProfile();
        loadReputation();
    }
}
