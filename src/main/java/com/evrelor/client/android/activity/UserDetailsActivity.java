/*
 * Shows a user's profile and swaps an edit page or a leave-feedback page into the same fragment
 * container. startActivity packs the user id, short name and an own-profile flag into the intent.
 * onCreate sets up a custom action-bar view and, on a fresh start, puts a UserDetailsFragment in
 * the container. Every page is placed under MAIN_FRAGMENT_TAG, so the action-bar title is chosen
 * from the type of whatever fragment holds that tag. The edit and feedback pages go on the back
 * stack, and the action-bar home button runs back navigation.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.UserDetailsFragment;
import com.evrelor.client.android.fragment.UserEditFragment;
import com.evrelor.client.android.fragment.UserLeaveFeedbackFragment;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;

/**
 * User Activity
 */
public class UserDetailsActivity extends ActionBarActivity {

    // -----------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------

    private static final String LOG_TAG = UserDetailsActivity.class.getSimpleName();

    /** Main fragment tag */
    public static final String MAIN_FRAGMENT_TAG = "UserDetailsActivity.main.fragment";

    /** Parameters id activity */
    public static final String INTENT_USER_ID = "UserDetailsActivity.user.id";
    public static final String INTENT_USER_SHORTNAME = "UserDetailsActivity.user.shortname";
    /**
     * Callers never supply this value: startActivity derives it by comparing userId with the
     * signed-in account.
     */
    public static final String INTENT_USER_OWN_PROFILE = "UserDetailsActivity.user.own.profile";

    // -----------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------

    /**
     * Start the activity
     *
     * @param activity Activity launching the public profile page
     * @param userId   User ID whose the profile is display
     * @param userShortName User Shortname whose the profile is displayed
     */
    public static void startActivity(final Activity activity, final long userId, final String userShortName) {
        final Intent intent = new Intent(activity, UserDetailsActivity.class);

        intent.putExtra(INTENT_USER_ID, userId);
        intent.putExtra(INTENT_USER_SHORTNAME, userShortName);

        final EvrelorAccount currentUserAccount = EvrelorAccountManager.get(activity).getAccount();
        // False when nobody is signed in. For example, with account id 42, userId 42 gives true
        // and userId 7 gives false.
        intent.putExtra(INTENT_USER_OWN_PROFILE, currentUserAccount != null && currentUserAccount.userId == userId);

        // Plain startActivity, so no result goes back to the launching activity.
        activity.startActivity(intent);
    }

    // -----------------------------------------------------------------------------------------
    // Life cycle
    // -----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        // Action bar with custom view
        getSupportActionBar().setElevation(0F);
        // The custom view has to be set before any title call, because setActionBarTitle does
        // nothing while getCustomView() returns null.
        getSupportActionBar().setCustomView(R.layout.action_bar_page_custom_view);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        // After recreation the fragment manager restores the previous page itself. Adding only on
        // a fresh start keeps a restored edit or feedback page instead of replacing it with a new
        // details page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new UserDetailsFragment(), MAIN_FRAGMENT_TAG).commit();
        }

        // The short-name title is the default. It is overridden when a restored edit page (empty
        // title) or feedback page (feedback label) holds the tag. On a fresh start the commit
        // above has not run yet, so the lookup finds nothing and the short name stays.
        showActionBarWithUserShortName();
        if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) instanceof UserEditFragment) {
            showEmptyActionBar();
        } else if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) instanceof UserLeaveFeedbackFragment) {
            showFeedbackActionBar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_user, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        boolean res = true;
        // Home maps to onBackPressed, so on an edit or feedback page it pops that page off the
        // back stack instead of leaving the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_user_edit:
                showUserEditPage();
                break;
            default:
                // Unknown items go to the superclass, and its return value is passed through
                // unchanged.
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Passing to super lets the support FragmentActivity hand results to the fragment that
        // started the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -----------------------------------------------------------------------------------------
    // Page navigation
    // -----------------------------------------------------------------------------------------

    public void showUserFeedbackPage(final long taskId, final long feedbackOriginalId, final String userShortName) {
        final UserLeaveFeedbackFragment fragment = new UserLeaveFeedbackFragment();

        // Pass intent id
        if (fragment.getArguments() == null) {
            // A newly constructed fragment has no arguments, so a Bundle is created before the
            // three values are stored.
            fragment.setArguments(new Bundle());
        }
        // The keys are plain literal strings, so whatever reads them has to use exactly the same
        // spelling.
        fragment.getArguments().putLong("feedbackFragment.feedbackOriginalId", feedbackOriginalId);
        fragment.getArguments().putString("feedbackFragment.userShortName", userShortName);
        fragment.getArguments().putLong("feedbackFragment.taskId", taskId);

        // Replacing under the shared tag keeps the type checks in onCreate working after
        // recreation. addToBackStack lets back return to the page this one replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment, MAIN_FRAGMENT_TAG).addToBackStack(MAIN_FRAGMENT_TAG).commit();

        // The title changes immediately, while the fragment transaction itself runs later.
        showFeedbackActionBar();

        // Flurry tracking
        FlurryUtils.logEvent(getApplicationContext(), FlurryUtils.Event.Feedback_Open, new Object[] {taskId, FlurryUtils.ScreenKey.Profile});
    }

    public void showUserEditPage() {
        // Open the user edit page
        final UserEditFragment fragment = new UserEditFragment();

        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        // Same container and tag as the feedback page, so only one page shows at a time and back
        // restores the one underneath.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment, MAIN_FRAGMENT_TAG).addToBackStack(MAIN_FRAGMENT_TAG).commit();

        showEmptyActionBar();
    }

    // -----------------------------------------------------------------------------------------
    // Misc methods
    // -----------------------------------------------------------------------------------------

    public void showActionBarWithUserShortName() {
        // The title comes from the launching intent, not from loaded user data, so it is whatever
        // short name the caller passed.
        setActionBarTitle(getIntent().getStringExtra(INTENT_USER_SHORTNAME));
    }

    private void showEmptyActionBar() {
        setActionBarTitle("");
    }

    private void showFeedbackActionBar() {
        setActionBarTitle(getString(R.string.user_leave_feedback_title_label));
    }

    private void setActionBarTitle(final String title) {
        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            // The custom image view is hidden on every title change, leaving only the text
            // visible.
            findViewById(R.id.action_bar_custom_imageview).setVisibility(View.GONE);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(title);
        }
    }
}
