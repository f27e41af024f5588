/*
 * Builds the form a user fills in to become a helper: a free-text description, one switch per
 * category id from a resource array, an alert-notification switch and a distance seek bar.
 * Pressing validate runs validateInput, which checks the text, then the categories, then that
 * location is enabled, and stops at the first failure with a focus hint or a dialog. Only when
 * every check passes, obtainHelperConfigData copies the views into a HelperConfigData, and
 * SaveUserHelperConfigActionTask sends it to the secure server off the main thread. The seek bar's
 * tag carries the distance in kilometers from the change listener to that copy. After a successful
 * save the task marks the user as helper in Preferences, tells ConnectActivity and broadcasts the
 * status change.
 */
package com.evrelor.client.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.fragment.dialog.DialogHelper;
import com.evrelor.client.android.fragment.dialog.MessageDialog;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.ui.layout.HelperCategorySwitchView;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.util.ArrayList;
import java.util.List;

public class ConnectHelperCompleteProfileFragment extends Fragment {

    private static final String LOG_TAG = ConnectHelperCompleteProfileFragment.class.getSimpleName();

    /**
     * Starting alert distance in kilometers; divided by ALERT_DISTANCE_SCALE it gives seek bar
     * step 5 (25 / 5).
     */
    private static final int INIT_ALERT_DISTANCE_KM = 25;

    // kilometers per seek bar step
    private static final int ALERT_DISTANCE_SCALE = 5;

    private ScrollView mScrollView;

    private EditText mAboutMeEditText;
    /**
     * Filled by createCategorySwitchList from onCreateView; validateInput and
     * obtainHelperConfigData both iterate it, so they depend on the view having been created.
     */
    private List<HelperCategorySwitchView> mCategorySwitchList;

    private SwitchCompat mAlertNotificationSwitchCompat;
    private TextView mAlertDistanceTextView;
    private SeekBar mAlertDistanceSeekBar;
    private View mValidateButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_connect_helper_complete_profile, container, false);

        mValidateButton = fragmentView.findViewById(R.id.connect_helper_complete_profile_validate_button);
        mValidateButton.setOnClickListener(mConnectOnClickListener);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.connect_helper_complete_profil_title);


        mScrollView = (ScrollView) fragmentView.findViewById(R.id.connect_helper_complete_scrollview);
        mAboutMeEditText = (EditText) fragmentView.findViewById(R.id.connect_helper_complete_profile_about_me);

        mAlertNotificationSwitchCompat = (SwitchCompat) fragmentView.findViewById(R.id.connect_helper_complete_profil_alert_notification_switch);
        // Alert notifications start switched on, so a user who never touches the switch saves
        // true.
        mAlertNotificationSwitchCompat.setChecked(true);

        mAlertDistanceTextView = (TextView) fragmentView.findViewById(R.id.connect_helper_complete_profil_alert_distance_textview);
        mAlertDistanceSeekBar = (SeekBar) fragmentView.findViewById(R.id.connect_helper_complete_profil_alert_distance_seekbar);
        mAlertDistanceSeekBar.setOnSeekBarChangeListener(mAlertDistanceOnSeekBarChangeListener);
        // The position is in steps, not kilometers: 25 / 5 gives step 5. The listener is attached
        // first, so when this changes the position onProgressChanged writes the tag and the label
        // (5 * 5 = 25 km) before any touch, and obtainHelperConfigData reads that tag.
        mAlertDistanceSeekBar.setProgress(INIT_ALERT_DISTANCE_KM / ALERT_DISTANCE_SCALE);

        // The switches are built with the application context and added under the category layout
        // in array order.
        createCategorySwitchList(getActivity().getApplicationContext(), (ViewGroup) fragmentView.findViewById(R.id.connect_helper_complete_profile_category_layout));

        return fragmentView;
    }

    /**
     * Checks in a fixed order: non-empty description, at least one checked category, an enabled
     * location provider. Returns true only when all three hold; each false path already shows the
     * user why, so the caller only has to skip the save.
     */
    private boolean validateInput() {
        if (!TextUtils.isEmpty(mAboutMeEditText.getText())) {

            boolean hasAtLeastOneCategorySelected = false;
            for (HelperCategorySwitchView switchView : mCategorySwitchList) {
                if (switchView.isChecked()) {
                    hasAtLeastOneCategorySelected = true;
                    break;
                }
            }

            if (hasAtLeastOneCategorySelected) {

                // Without location the warning dialog is shown and false is returned; even if the
                // user turns location on through the dialog, validate must be pressed again.
                if (DeviceUtils.isLocationProviderEnable(getActivity().getApplicationContext())) {
                    return true;
                } else {
                    DialogHelper.showDialog(getActivity(), MessageDialog.newWarningInstance(
                            getString(R.string.connect_helper_complete_profil_dialog_localization_label),
                            getString(R.string.connect_helper_complete_profil_dialog_localization_activate_button),
                            mLocalizationActivateDialogCallback));

                    return false;
                }
            } else {
                // The error dialog is given no callback, so dismissing it does nothing more.
                DialogHelper.showDialog(getActivity(), MessageDialog.newErrorInstance(getString(R.string.connect_helper_complete_profil_no_category_error), null));

                return false;
            }
        } else {
            // Empty description: scroll to the top so the field is visible, focus it, tint its
            // hint and ask for the soft keyboard; no dialog is shown on this path.
            mScrollView.scrollTo(0, 0);

            mAboutMeEditText.requestFocus();
            mAboutMeEditText.setHintTextColor(getResources().getColor(R.color.swag_orange));
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mAboutMeEditText, InputMethodManager.SHOW_IMPLICIT);

            return false;
        }
    }

    /**
     * Creates one HelperCategorySwitchView per id in the category_available array and adds each to
     * both the list and the layout, so list order matches screen order. The list is replaced on
     * every call. An empty array leaves no switches, and validateInput then always shows the
     * no-category error.
     */
    private void createCategorySwitchList(final Context context, final ViewGroup layoutViewGroup) {
        mCategorySwitchList = new ArrayList<>();

        final int[] categoryArray = getResources().getIntArray(R.array.category_available);
        for (int categoryId : categoryArray) {
            final HelperCategorySwitchView view = new HelperCategorySwitchView(context, categoryId);

            mCategorySwitchList.add(view);
            layoutViewGroup.addView(view);
        }
    }

    /**
     * Runs on the UI thread before the task starts, so the background work never touches views.
     * Category ids follow switch order; with step 7 on the seek bar the distance is the tag value
     * 35.
     */
    private HelperConfigData obtainHelperConfigData() {
        final String aboutUser = mAboutMeEditText.getText().toString();

        final List<Integer> categoryIdList = new ArrayList<>();
        for (final HelperCategorySwitchView categorySwitchView : mCategorySwitchList) {
            if (categorySwitchView.isChecked()) {
                categoryIdList.add(categorySwitchView.getCategoryId());
            }
        }

        final boolean alertNotifEnable = mAlertNotificationSwitchCompat.isChecked();
        // The tag holds the kilometers boxed as an Integer by onProgressChanged.
        final Integer alertDistanceKm = (Integer) mAlertDistanceSeekBar.getTag();

        return new HelperConfigData(categoryIdList, alertNotifEnable, alertDistanceKm, aboutUser);
    }

    /**
     * CALLBACKS
     */
    private final View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.connect_helper_complete_profile_validate_button:
                {
                    // The save task starts only after validation passes; the analytics event is
                    // logged right after the start, before the outcome of the save is known.
                    if (validateInput()) {
                        new SaveUserHelperConfigActionTask(ConnectHelperCompleteProfileFragment.this).execute(obtainHelperConfigData());
                        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.User_FlowBecomeHelperValidate);
                    }
                    break;
                }
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mAlertDistanceOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Steps to kilometers: progress 7 gives 35. The result is kept in the tag so
            // obtainHelperConfigData needs no recomputation.
            final int distanceKm = progress * ALERT_DISTANCE_SCALE;
            seekBar.setTag(distanceKm);
            mAlertDistanceTextView.setText(String.format("%s km", distanceKm));
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // nothing
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // nothing
        }
    };

    private final MessageDialog.MessageDialogCallback mLocalizationActivateDialogCallback = new MessageDialog.MessageDialogCallback() {
        @Override
        public void onDismiss(final int button) {
            // Only the positive button opens the system location settings; any other button just
            // closes the dialog.
            if (button == AlertDialog.BUTTON_POSITIVE) {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    };

    /**
     * ASYNC TASK
     */
    private static class SaveUserHelperConfigActionTask extends AsyncTask<HelperConfigData, Void, Boolean> {

        private final ConnectActivity mConnectActivity;
        private final View mValidateButton;
        private final EvrelorGae.GaeSecureServer mGaeSecureServer;

        /**
         * Captures the activity, the validate button and the secure server on the UI thread when
         * the task is built; being static, the task keeps no other reference to the fragment. The
         * fragment's activity must be a ConnectActivity for the cast to succeed.
         */
        public SaveUserHelperConfigActionTask(final ConnectHelperCompleteProfileFragment fragment) {
            mConnectActivity = (ConnectActivity) fragment.getActivity();
            mValidateButton = fragment.mValidateButton;
            mGaeSecureServer = EvrelorGae.build(mConnectActivity.getApplicationContext()).getSecureServer();
        }

        @Override
        protected void onPreExecute() {
            mConnectActivity.onLoadingStarted();
            // Disabled while the save runs so a second tap cannot start a parallel save.
            mValidateButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(final HelperConfigData... params) {
            try {
                final HelperConfigData helperConfigData = params[0];

                Log.v(LOG_TAG, "userHelperConfigRecord: " + helperConfigData);
                mGaeSecureServer.userHelperConfigRecord(true, helperConfigData.aboutMe, helperConfigData.alertNotifEnabled,
                        helperConfigData.alertDistanceKm, helperConfigData.categoryIds);

                // Reached only when the server call returned without throwing; any exception skips
                // it, leaving the helper flag unchanged, and yields false.
                Preferences.setUserHelperActive(mConnectActivity.getApplicationContext(), true);
            } catch (final Exception e) {
                Log.w(LOG_TAG, "Error when trying to save profile helperConfig.", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean saved) {
            mConnectActivity.onLoadingEnded();
            // Re-enabled on both outcomes so the user can retry after a failure.
            mValidateButton.setEnabled(true);
            // Not saved: the user stays on the page and is not made a helper.
            if (!saved) {
                return;
            }

            mConnectActivity.onHelperCompleteProfilSucceed();

            // notify local listeners that the helper status changed
            LocalBroadcastManager.getInstance(mConnectActivity.getApplicationContext())
                    .sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED"));

            FlurryUtils.logEvent(mConnectActivity.getApplicationContext(), FlurryUtils.Event.User_FlowBecomeHelperSucceed);
        }
    }

    /**
     * HELPER CLASS
     */
    private static class HelperConfigData {
        public final List<Integer> categoryIds;
        public final boolean alertNotifEnabled;
        public final Integer alertDistanceKm;
        public final String aboutMe;

        /**
         * Keeps the values as given; the category list is the one built in obtainHelperConfigData.
         */
        public HelperConfigData(final List<Integer> categoryIds, final boolean alertNotifEnabled, final Integer alertDistanceKm, final String aboutMe) {
            this.categoryIds = categoryIds;
            this.alertNotifEnabled = alertNotifEnabled;
            this.alertDistanceKm = alertDistanceKm;
            this.aboutMe = aboutMe;
        }
    }
}
