/*
 * Walks a signed-in user through the navigation menu as a series of full-screen overlays, one tap
 * at a time. onCreate shows the profile overlay, fills it with the account's name and avatar, and
 * records the menu tutorial as seen. If there is no account, it finishes at once and records
 * nothing. Each tap on the root layout increments mStep, and the click listener picks the next
 * overlay from it: the task overlay at step 1, then the contact overlay at step 2 only when the
 * launch intent's helper extra is true, otherwise the activity closes.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

/**
 * Used to introduce the Evrelor application navigation menu.
 */
public class TutorialMenuActivity extends Activity {

    // -----------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------

    /** Log tag used for debug purpose */
    private static final String LOG_TAG = TutorialMenuActivity.class.getSimpleName();

    /** Parameter extra of the activity */
    public static final String INTENT_USER_HELPER_ACTIVE = "TutorialMenuActivity.user.helper.active";

    // -----------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------

    private int mStep;

    /** Click listeners */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // A tap anywhere on the root layout advances one step. mStep only grows, so any value past
        // the last case reaches default and closes the screen.
        @Override
        public void onClick(final View v) {
            // Clicked
            mStep++;

            // Each case sets all three overlays, so exactly one stays visible. Step 1 swaps the
            // profile overlay for the task overlay.
            switch (mStep) {
                case 1:
                    findViewById(R.id.tutorial_menu_profile_layout).setVisibility(View.GONE);
                    findViewById(R.id.tutorial_menu_my_task_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.tutorial_menu_my_contact_layout).setVisibility(View.GONE);

                    break;
                case 2:
                    // The break sits inside the if. With the extra false or missing, control falls
                    // through to default, so a requester sees two overlays and a helper sees three
                    // before the screen closes.
                    if (getIntent().getBooleanExtra(INTENT_USER_HELPER_ACTIVE, false)) {
                        findViewById(R.id.tutorial_menu_profile_layout).setVisibility(View.GONE);
                        findViewById(R.id.tutorial_menu_my_task_layout).setVisibility(View.GONE);
                        findViewById(R.id.tutorial_menu_my_contact_layout).setVisibility(View.VISIBLE);

                        break;
                    }
                // Reached at step 3 or later, or at step 2 for a non-helper user.
                default:
                    finish();
                    break;
            }
        }
    };

    // -----------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------

    /**
     * Start activity
     *
     * @param activity         Activity launching this one
     * @param isTaskHandlerson Has the user to be a task evrelor or requester user type
     */
    public static void startActivity(final Activity activity, final boolean isTaskHandlerson) {
        final Intent intent = new Intent(activity, TutorialMenuActivity.class);
        // The flag is read back from the intent on the step-2 click, not cached in a field.
        intent.putExtra(INTENT_USER_HELPER_ACTIVE, isTaskHandlerson);
        // Launched with plain startActivity, so the caller gets no result when this screen
        // finishes.
        activity.startActivity(intent);
    }

    // -----------------------------------------------------------------------------------------
    // Life Cycle
    // -----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_menu);

        // Listeners
        findViewById(R.id.tutorial_menu_layout).setOnClickListener(mOnClickListener);

        // Starting at 0 makes the first tap land on case 1, with the profile overlay the only one
        // shown before that.
        mStep = 0;
        findViewById(R.id.tutorial_menu_profile_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.tutorial_menu_my_task_layout).setVisibility(View.GONE);
        findViewById(R.id.tutorial_menu_my_contact_layout).setVisibility(View.GONE);

        // The seen flag is recorded only inside this branch. With no account, the listener and
        // overlays are already set up, but finish() closes the screen and nothing is recorded.
        final EvrelorAccount account = EvrelorAccountManager.get(getApplicationContext()).getAccount();
        if (account != null) {
            // Data
            ((TextView) findViewById(R.id.tutorial_menu_profile_textview)).setText(account.userName);

            // Profile image
            PicassoHelpy.with(
                    getApplicationContext())
                    .load(EvrelorGae.obtainGetUserAvatarUrl(account.userId))
                    .placeholder(R.drawable.img_default_avatar)
                    .into((ImageView) findViewById(R.id.tutorial_menu_profile_avatar_imageview));

            // Set the menu tutorial seen
            Preferences.recordTutoMenuHasAlreadyBeSeen(getApplicationContext());
        } else {
            // Not connected
            finish();
        }
    }
}
