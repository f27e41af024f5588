/*
 * Shows a congratulation dialog for a finished task, with optional share buttons, on top of the
 * themed base dialog. newInstance packs the task id and share text into the fragment arguments and
 * keeps the follow-up Runnable in a field. onCreateDialog inflates the content through
 * getContentView, which reveals the share row only when share text was given, and prepares the
 * Facebook share dialog. A share click sends the text to the chosen channel, logs an analytics
 * event with the task id, clears the Runnable and dismisses, so the Runnable runs in onDismiss
 * only when the dialog closes without a share.
 */
package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evrelor.client.R;
import com.evrelor.client.android.utils.FlurryUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class CongratsTaskDialog extends AbstractThemeDialog {
    private static final String LOG_TAG = CongratsTaskDialog.class.getSimpleName();
    // Args
    private static final String ARGS_SHARE_TASK_ID = "CongratsTaskDialog.args.share.task.id.key";
    private static final String ARGS_SHARE_CONTENT_TEXT = "CongratsTaskDialog.args.share.content.text.key";

    /**
     * Run once from onDismiss unless a share click has set it to null first.
     */
    private Runnable mThenRunnable;
    private ShareDialog mShareDialog;

    public static CongratsTaskDialog newInstance(Long taskId, String shareText, Runnable thenRunnable) {
        CongratsTaskDialog dialog = new CongratsTaskDialog();

        Bundle args = new Bundle();
        // A null task id leaves the key unset, so the later getLong calls in the click listener
        // read the Bundle default of 0.
        if (taskId != null) {
            args.putLong(ARGS_SHARE_TASK_ID, taskId);
        }
        // Null or empty text leaves the key out, which keeps the share row hidden in
        // getContentView.
        if (!TextUtils.isEmpty(shareText)) {
            args.putString(ARGS_SHARE_CONTENT_TEXT, shareText);
        }
        if (thenRunnable != null) {
            dialog.setThenRunnable(thenRunnable);
        }

        // Arguments are always set here, so getArguments is non-null for instances built by
        // newInstance when getContentView and the click listener read them.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getContentView(getActivity().getLayoutInflater(), null));

        // Facebook SDK Init for share dialog
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Created here, before any content can be clicked, so mShareDialog is set by the time the
        // Facebook case calls show on it.
        mShareDialog = new ShareDialog(CongratsTaskDialog.this);

        // Customize dialog style
        return customizeThemeDialog(builder.create());
    }

    public void setThenRunnable(Runnable thenRunnable) {
        mThenRunnable = thenRunnable;
    }

    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View content = inflater.inflate(R.layout.dialog_congrats_task, null, false);

        // Only the presence of share text decides whether sharing is offered; the task id is not
        // checked.
        if (getArguments().containsKey(ARGS_SHARE_CONTENT_TEXT)) {
            content.findViewById(R.id.dialog_congrats_task_share_layout).setVisibility(View.VISIBLE);

            // All three buttons share one listener that tells them apart by view id.
            content.findViewById(R.id.dialog_congrats_task_share_button)
                    .setOnClickListener(mShareOnClickListener);
            content.findViewById(R.id.dialog_congrats_task_share_facebook_button)
                    .setOnClickListener(mShareOnClickListener);
            content.findViewById(R.id.dialog_congrats_task_share_twitter_button)
                    .setOnClickListener(mShareOnClickListener);
        }

        return content;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on any dismissal, such as a back press; share clicks null the field beforehand
        // so the Runnable is skipped then.
        if (mThenRunnable != null) {
            mThenRunnable.run();
        }
    }

    private final View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String shareText = getArguments().getString(ARGS_SHARE_CONTENT_TEXT);
            switch (v.getId()) {
                case R.id.dialog_congrats_task_share_button:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The text and the website URL are joined by one space, e.g. "Done!" becomes
                    // "Done! " followed by the URL.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + getString(R.string.common_share_website_url));
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                    FlurryUtils.logEvent(getActivity().getApplicationContext(),
                            FlurryUtils.Event.Task_NewShare, getArguments().getLong(ARGS_SHARE_TASK_ID));
                    break;

                case R.id.dialog_congrats_task_share_facebook_button:
                    // When link content cannot be shown nothing is displayed, yet the Facebook
                    // event below is still logged.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setImageUrl(Uri.parse(getString(R.string.common_share_image_url)))
                                .setContentDescription(shareText)
                                .setContentUrl(Uri.parse(getString(R.string.common_share_website_url)))
                                .build();

                        mShareDialog.show(linkContent);
                    }

                    FlurryUtils.logEvent(getActivity().getApplicationContext(),
                            FlurryUtils.Event.Task_NewShareFacebook, getArguments().getLong(ARGS_SHARE_TASK_ID));
                    break;

                case R.id.dialog_congrats_task_share_twitter_button:
                    // Tweet text is the account alias string, a space, then the share text.
                    TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                            .text(getString(R.string.twitter_account_alias) + " " + shareText);
                    builder.show();

                    FlurryUtils.logEvent(getActivity().getApplicationContext(),
                            FlurryUtils.Event.Task_NewShareTwitter, getArguments().getLong(ARGS_SHARE_TASK_ID));
                    break;
            }

            // Dismiss CongratsTaskDialog each action of this dialog should be final
            mThenRunnable = null;
            // Clearing the Runnable first keeps onDismiss from running it after a share action.
            dismiss();
        }
    };
}
