/*
 * Shows a page of buttons that let the user rate the app in the store, write to the contact
 * address, or share the app by mail, the system share sheet, Facebook or Twitter, logging a Flurry
 * event for each. onCreateView inflates the layout, sets the custom action bar title and routes
 * every button to onClick, which dispatches on the view id. A hidden heart image is wired to
 * TrickModeHandler, which counts rapid taps on the main looper and turns Flurry off in Preferences
 * after fifteen taps in a row. onCreate enables the options menu so that onPrepareOptionsMenu can
 * hide the map, search and clear-alerts actions on this page.
 */
package com.evrelor.client.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

/**
 * Fragment that displays love helpy page.
 *
 */
public class LoveHelpyFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_love_helpy, container, false /* attachToRoot */);

        // toggle visibility of ActionBar texts (here, so that it is done again when the page comes back).
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
        TextView actionBarTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview);
        // The rating label string takes the application name as its format argument.
        actionBarTextView.setText(
                getString(
                        R.string.sliding_menu_rating,
                        getString(R.string.application_name)
                )
        );

        // link the buttons
        View rateStoreView = view.findViewById(R.id.love_helpy_rate_store_button);
        // All six buttons share this fragment as their listener and onClick tells them apart by
        // view id, so a new button needs both a listener here and a case there.
        rateStoreView.setOnClickListener(this);
        View contactView = view.findViewById(R.id.love_helpy_contact_button);
        contactView.setOnClickListener(this);
        View shareFriendView = view.findViewById(R.id.love_helpy_share_friend_button);
        shareFriendView.setOnClickListener(this);
        View shareGlobalView = view.findViewById(R.id.love_helpy_share_global_button);
        shareGlobalView.setOnClickListener(this);
        View shareFacebookView = view.findViewById(R.id.love_helpy_share_facebook_button);
        shareFacebookView.setOnClickListener(this);
        View shareTwitterView = view.findViewById(R.id.love_helpy_share_twitter_button);
        shareTwitterView.setOnClickListener(this);


        // link the hidden TrickModeHandler : it turns off Flurry.
        view.findViewById(R.id.love_helpy_heart_image).setOnClickListener(
                new TrickModeHandler(getActivity().getApplicationContext())
        );

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The guard skips menus with nothing visible; otherwise the map, search and clear-alerts
        // actions are looked up by id and hidden on this page.
        if (menu.hasVisibleItems()) {
            menu.findItem(R.id.action_open_map).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_clear_alerts).setVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case logs its Flurry event before acting, so the event is recorded even when the
        // launch that follows fails or does nothing.
        switch (v.getId()) {
            case R.id.love_helpy_rate_store_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_LinkStore);
                final String appPackageName = getActivity().getPackageName();
                // The store app's market: URI is tried first; when no installed app handles it,
                // startActivity throws ActivityNotFoundException and the same package id is opened
                // as a Play Store web page instead.
                try {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)
                            )
                    );
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.love_helpy_share_friend_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_MailFriends);
                // An empty mailto recipient leaves the address to the user; subject and body come
                // from string resources, and createChooser makes the user pick the mail app each
                // time.
                Intent mailSend = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "", null)
                );
                mailSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.love_helpy_share_mail_subject));
                mailSend.putExtra(Intent.EXTRA_TEXT, getString(R.string.love_helpy_share_mail_content));
                startActivity(Intent.createChooser(mailSend, getString(R.string.common_send_mail_label)));
                break;
            case R.id.love_helpy_share_global_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_Share);
                // Unlike the mail cases, this plain-text ACTION_SEND is started without a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.love_helpy_share_global_content));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.love_helpy_share_facebook_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_ShareFacebook);
                // The link card is built only when the Facebook SDK reports it can show link
                // content; otherwise the tap only logs the event. The dialog is owned by
                // MainActivity, so this fragment must be hosted there.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setImageUrl(Uri.parse(getString(R.string.common_share_image_url)))
                            .setContentDescription(getString(R.string.love_helpy_share_global_content))
                            .setContentUrl(Uri.parse(getString(R.string.common_share_website_url)))
                            .build();
                    ((MainActivity) getActivity()).getShareFacebookDialog().show(content);
                }
                break;
            case R.id.love_helpy_share_twitter_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_ShareTwitter);
                // The composer opens on the activity with prefilled text that the user can edit
                // before sending.
                new TweetComposer.Builder(getActivity())
                        .text(getString(R.string.love_helpy_share_twitter_content))
                        .show();
                break;
            case R.id.love_helpy_contact_button:
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Love_Contact);
                // Here the recipient is the application's contact address from resources, and no
                // subject or body is set.
                Intent mailTo = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.application_mail_contact), null)
                );
                startActivity(Intent.createChooser(mailTo, getString(R.string.common_send_mail_label)));
                break;
        }
    }

    /**
     * Handler that manages tricky display messages when user click the hidden heart of {@link LoveHelpyFragment}.
     */
    private static class TrickModeHandler extends Handler implements View.OnClickListener {
        /**
         * Message codes: a tap decrements the countdown, and a reset puts it back to
         * COUNTDOWN_INIT_VALUE.
         */
        private static final int MESSAGE_ON_CLICK = 0;
        private static final int MESSAGE_REINIT_COUNTDOWN = 1;

        /**
         * Fifteen taps in a row are needed, each within one second of the previous one, or the
         * pending reset message restores this value.
         */
        private static final int COUNTDOWN_INIT_VALUE = 15;
        /**
         * Application context passed in by the fragment, used for the toasts and for writing the
         * Flurry preference.
         */
        private final Context mContext;
        private int mCountdown;
        /**
         * Null until the first number is shown, then reused for every later message.
         */
        private Toast mToast;

        public TrickModeHandler(Context context) {
            // Bound to the main looper, so taps, resets and toasts all run on the UI thread in the
            // order they were posted.
            super(Looper.getMainLooper());
            this.mContext = context;
            mCountdown = COUNTDOWN_INIT_VALUE;
        }

        @Override
        public void onClick(View v) {
            // Taps become messages so they are ordered with the delayed resets in a single queue.
            this.sendEmptyMessage(MESSAGE_ON_CLICK);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ON_CLICK:
                    // Dropping the pending reset keeps a streak alive as long as each tap comes
                    // within a second of the last.
                    removeMessages(MESSAGE_REINIT_COUNTDOWN);
                    // Trace from 15: taps 1 to 9 bring the count down to 14 through 6 and only
                    // re-arm the reset; taps 10 to 14 show 5, 4, 3, 2, 1; tap 15 reaches 0.
                    mCountdown--;
                    switch (mCountdown) {
                        case 5:
                        case 4:
                        case 3:
                        case 2:
                        case 1:
                            showMessage(mCountdown + "");
                            sendEmptyMessageDelayed(MESSAGE_REINIT_COUNTDOWN, 1000L);
                            break;
                        case 0:
                            // trick mode is finished, turn off Flurry.
                            showMessage(":-)");
                            // Only disabling is done here; nothing in this handler turns Flurry
                            // back on.
                            Preferences.setFlurryEnabled(mContext, false);
                            // The reset is queued at once rather than delayed, so it runs before
                            // any later tap and the count never goes below zero.
                            sendEmptyMessage(MESSAGE_REINIT_COUNTDOWN);
                            break;
                        default:
                            // Counts above 5 show nothing but still arm the one-second reset.
                            sendEmptyMessageDelayed(MESSAGE_REINIT_COUNTDOWN, 1000L);
                    }
                    break;

                case MESSAGE_REINIT_COUNTDOWN:
                    mCountdown = COUNTDOWN_INIT_VALUE;
                    break;
            }
        }

        /**
         * Display a (Toast) message without generating a open/fade animation between each display calls.
         *
         * @param message the text to display
         */
        private void showMessage(String message) {
            // The first call creates the toast; later calls only change its text and show it
            // again, so a fast countdown keeps updating one toast.
            if (mToast == null) {
                mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                mToast.show();
            } else {
                mToast.setText(message);
                mToast.show();
            }
        }
    }
}
