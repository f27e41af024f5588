/*
 * Runs the login and sign-up flow in one fragment container and reports back to the activity that
 * launched it with startActivityForResult. Its public goTo and on methods swap the page shown in
 * R.id.main_fragment and route a ConnectResult by the launch user flow: to the helper profile
 * page, to the flow-choice page, or to an OK finish. Two flags are shared between these methods.
 * mIsBackActionBlocked silences back and Up while loading or on the choice page.
 * mIsCompletingHelperProfilPage, saved across recreation, turns back into an abandon dialog. An OK
 * result carries the caller's bundle and the launch user flow.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectCreateAccountFragment;
import com.evrelor.client.android.fragment.ConnectHelperCompleteProfileFragment;
import com.evrelor.client.android.fragment.ConnectLogInFragment;
import com.evrelor.client.android.fragment.ConnectSucceedUserFlowSplitFragment;
import com.evrelor.client.android.fragment.ForgotPasswordFragment;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectResult;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.external.ConnectAuthDataResult;

public class ConnectActivity extends ActionBarActivity {

    private static final String LOG_TAG = ConnectActivity.class.getSimpleName();

    /**
     * Travels as a Serializable extra under EXTRA_USER_FLOW_KEY and decides, in onConnectResult,
     * where a successful login or sign-up leads.
     */
    public static enum UserFlow {
        AsHelper,
        AsNeeder,
        Unidentified;
    }

    /**
     * The caller's own bundle, copied into the OK result intent by finishResultOkWithExtra so the
     * caller can tell what it had asked for.
     */
    public static final String EXTRA_ORIGIN_CALL_DATA_KEY = "ConnectActivity.extra.callerData";
    public static final String EXTRA_USER_FLOW_KEY = "ConnectActivity.extra.userFlow";

    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can match
     * this activity's result.
     */
    public static int REQUEST_CODE_CONNECT = 2002;
    private static final String TAG_FRAGMENT = "connect";
    private static final String STATE_COMPLETING_HELPER_PROFIL_KEY =
            "ConnectActivity.state.completingHelperProfil";

    /**
     * True while loading or on the flow-choice page; back and Up then do nothing. It is not saved
     * in instance state and is reset to false in onCreate.
     */
    private boolean mIsBackActionBlocked;
    /**
     * Set on entering the helper profile page and kept across recreation. While it is true, back
     * opens the abandon confirmation instead of navigating.
     */
    private boolean mIsCompletingHelperProfilPage;

    /**
     * With no caller bundle, the result carries only the user flow.
     */
    public static void startActivity(Activity activity, UserFlow userFlow) {
        startActivityForResult(activity, userFlow, null);
    }

    public static void startActivityForResult(Activity activity, UserFlow userFlow,
                                              Bundle value) {
        Log.v(LOG_TAG, "startActivityForResult - UserFLow: " + userFlow + " - value: " + value);
        final Intent startIntent = new Intent(activity.getApplicationContext(),
                ConnectActivity.class);
        // The bundle is only put when it is non-null, so the hasExtra check in
        // finishResultOkWithExtra leaves it out of the result otherwise.
        if (value != null) {
            startIntent.putExtra(EXTRA_ORIGIN_CALL_DATA_KEY, value);
        }
        startIntent.putExtra(EXTRA_USER_FLOW_KEY, userFlow);
        activity.startActivityForResult(startIntent, REQUEST_CODE_CONNECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The block flag is not restored, so a recreated activity always starts with back enabled.
        mIsBackActionBlocked = false;

        setContentView(R.layout.activity_fragment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.login_action_bar_label);
            getSupportActionBar().setElevation(
                    getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
        }

        // The login page is only added on first creation, so a recreation keeps the restored
        // fragment and back stack.
        if (savedInstanceState == null) {
            goToLoginPage();
        } else {
            // Restoring this keeps back showing the abandon dialog after a rotation on the helper
            // profile page.
            mIsCompletingHelperProfilPage = savedInstanceState.getBoolean(
                    STATE_COMPLETING_HELPER_PROFIL_KEY, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_COMPLETING_HELPER_PROFIL_KEY, mIsCompletingHelperProfilPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When back is blocked, Up is left to the superclass instead of popping a page.
                if (!mIsBackActionBlocked) {
                    onBackPressed();
                    retVal = true;
                } else {
                    retVal = super.onOptionsItemSelected(item);
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private void goToLoginPage() {
        // The login page is the base and is not put on the back stack, so back from it reaches
        // super.onBackPressed and finishes with RESULT_CANCELED.
        ConnectLogInFragment fragment = new ConnectLogInFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, fragment, TAG_FRAGMENT)
                .commit();
    }

    /**
     * A null authData opens a plain Evrelor account form. Every entry is named TAG_FRAGMENT, so
     * one inclusive pop clears them all.
     */
    public void goToCreateAccountPage(ConnectAuthDataResult authData) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new ConnectCreateAccountFragment(authData, authData != null ? authData.type : ConnectType
                        .Evrelor), TAG_FRAGMENT)
                .addToBackStack(TAG_FRAGMENT)
                .commit();
    }

    /**
     * Pushed under TAG_FRAGMENT, so back returns to the previous page and an inclusive pop removes
     * it.
     */
    public void goToForgotPasswordPage() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new ForgotPasswordFragment(), TAG_FRAGMENT)
                .addToBackStack(TAG_FRAGMENT)
                .commit();
    }

    /**
     * Back and Up are disabled so the user must pick a flow. The earlier login and sign-up entries
     * are removed so the forms cannot be reached again.
     */
    public void goToSucceedUserFlowSplitPage() {
        mIsBackActionBlocked = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The inclusive pop and the following commit are queued in this order, so the stack is
        // emptied first and the new page becomes its only entry.
        getSupportFragmentManager().popBackStack(TAG_FRAGMENT,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new ConnectSucceedUserFlowSplitFragment(), TAG_FRAGMENT)
                .addToBackStack(TAG_FRAGMENT)
                .commit();
    }

    /**
     * Re-enables back and Up that the choice page disabled. From here on, back asks before
     * abandoning, and the page view is logged.
     */
    public void goToHelperCompleteProfilPage() {
        mIsCompletingHelperProfilPage = true;
        mIsBackActionBlocked = false;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager().popBackStack(TAG_FRAGMENT,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new ConnectHelperCompleteProfileFragment(),
                        TAG_FRAGMENT)
                .addToBackStack(TAG_FRAGMENT)
                .commit();
        FlurryUtils.logEvent(getApplicationContext(),
                FlurryUtils.Event.User_FlowBecomeHelperView);
    }

    /**
     * Finishes OK right away.
     */
    public void goToHelperCompleteProfilSucceedPage() {
        // For now, there is no page to be displayed, so.
        finishResultOkWithExtra();
    }

    /**
     * The block flag changes at once on the calling thread. The overlay visibility goes through
     * runOnUiThread, so both loading callbacks can be called off the main thread.
     */
    public void onLoadingStarted() {
        mIsBackActionBlocked = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.main_loading).setVisibility(View.VISIBLE);
            }
        });
    }

    public void onLoadingEnded() {
        mIsBackActionBlocked = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.main_loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loading is ended first for every result, so back is unblocked and the overlay hidden before
     * routing.
     */
    public void onConnectResult(ConnectResult result) {
        Log.v(LOG_TAG, "onConnectResult: " + result + " - UserFlow: " + getUserFlow());
        onLoadingEnded();
        switch (result) {
            case Aborded:
                // Nothing do to.
                break;
            case SucceedLogin:
                switch (getUserFlow()) {
                    // A helper whose profile is not active is sent to complete it. An active
                    // helper has no break, so it falls through and finishes OK like the other
                    // flows.
                    case AsHelper:
                        Log.v(LOG_TAG, "isUserHelperActive: " + Preferences.isUserHelperActive
                                (getApplicationContext()));
                        if (!Preferences.isUserHelperActive(getApplicationContext())) {
                            goToHelperCompleteProfilPage();
                            break;
                        }
                    // Pass to next step.
                    case AsNeeder:
                    case Unidentified:
                        finishResultOkWithExtra();
                        break;
                    default:
                        break;
                }
                // The login broadcast goes out for every flow, including when the helper profile
                // page is opened instead of finishing.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
                        (new Intent("com.evrelor.client.android.broadcast.ACTION_LOGIN_SUCCEED"));
                break;
            case SucceedSignup:
                // After sign-up, a helper must complete the profile, a needer finishes, and an
                // unidentified user chooses a flow on the split page.
                switch (getUserFlow()) {
                    case AsHelper:
                        goToHelperCompleteProfilPage();
                        break;
                    // Explicit choice.
                    case AsNeeder:
                        finishResultOkWithExtra();
                        break;
                    // User choice.
                    case Unidentified:
                        goToSucceedUserFlowSplitPage();
                        break;
                    default:
                        break;
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
                        (new Intent("com.evrelor.client.android.broadcast.ACTION_SIGNUP_SUCCEED"));
                break;
            // Every other result counts as a failure: an error dialog shows the result's message,
            // and the activity stays open for another try.
            default:
                DialogHelper.showDialog(this, MessageDialog.newErrorInstance(
                        result.getErrorMessage(this), null
                ));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
                        (new Intent("com.evrelor.client.android.broadcast.ACTION_LOGIN_SIGNUP_FAILED"));
                break;
        }
    }

    public void onHelperCompleteProfilSucceed() {
        Log.v(LOG_TAG, "onHelperCompleteProfilSucceed - UserFlow: " + getUserFlow());
        goToHelperCompleteProfilSucceedPage();
    }

    /**
     * Any dismissal other than BUTTON_POSITIVE logs the abandon confirmation and still finishes
     * with RESULT_OK. BUTTON_POSITIVE leaves the user on the profile page.
     */
    private final MessageDialog.MessageDialogCallback mCompleteHelperProfileAbandonDialogCallback =
            new MessageDialog.MessageDialogCallback() {
        @Override
        public void onDismiss(int option) {
            if (option != DialogInterface.BUTTON_POSITIVE) {
                FlurryUtils.logEvent(getApplicationContext(),
                        FlurryUtils.Event.User_FlowBecomeHelperAbandonConfirm);
                finishResultOkWithExtra();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Checked before the block flag, so the abandon dialog appears even while back is blocked.
        if (mIsCompletingHelperProfilPage) {
            FlurryUtils.logEvent(getApplicationContext(),
                    FlurryUtils.Event.User_FlowBecomeHelperAbandon);
            DialogHelper.showDialog(this, MessageDialog.newConfirmInstance(
                    getString(R.string.connect_helper_complete_profil_dialog_abandon_label),
                    getString(R.string.connect_helper_complete_profil_dialog_continue_button),
                    getString(R.string.connect_helper_complete_profil_dialog_quit_button),
                    mCompleteHelperProfileAbandonDialogCallback));
        } else if (!mIsBackActionBlocked) {
            // Cancel is set before super, so a back that finishes the activity reports
            // RESULT_CANCELED. When back only pops a page, a later finish overrides it.
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * AsHelper leads to profile completion and any other choice finishes OK. The result still
     * carries the launch user flow, not the one chosen here.
     */
    public void onUserFlowSplitSelected(UserFlow userFlow) {
        switch (userFlow) {
            case AsHelper:
                goToHelperCompleteProfilPage();
                break;
            default:
                finishResultOkWithExtra();
                break;
        }
    }

    /**
     * Reads the launch intent, so choosing on the split page never changes the value returned
     * here.
     */
    private ConnectActivity.UserFlow getUserFlow() {
        return (UserFlow) getIntent().getSerializableExtra(EXTRA_USER_FLOW_KEY);
    }

    private void finishResultOkWithExtra() {
        Intent result = new Intent();
        // Each extra is copied only if the launch intent had it.
        if (getIntent().hasExtra(EXTRA_ORIGIN_CALL_DATA_KEY)) {
            result.putExtra(EXTRA_ORIGIN_CALL_DATA_KEY,
                    getIntent().getBundleExtra(EXTRA_ORIGIN_CALL_DATA_KEY));
        }
        if (getIntent().hasExtra(EXTRA_USER_FLOW_KEY)) {
            result.putExtra(EXTRA_USER_FLOW_KEY, getUserFlow());
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
