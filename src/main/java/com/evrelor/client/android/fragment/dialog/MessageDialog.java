package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelor.client.R;

/**
 * This class is used to display a styled message to the user.
 * When creating such an instance, you have to pass a callback method which actually tells the UX
 * that something happened toward this dialog (i.e. a button click or a dismiss).
 * On a button click, the callback receives the clicked button id; on a dismiss without click,
 * it receives the negative button id.
 */
public class MessageDialog extends AbstractThemeDialog implements DialogInterface.OnClickListener {
    private static final String LOG_TAG = MessageDialog.class.getSimpleName();
    // Args
    private static final String ARGS_MESSAGE_CONTENT = "MessageDialog.args.message.content.key";
    private static final String ARGS_MESSAGE_TYPE = "MessageDialog.args.message.type.key";
    private static final String ARGS_CUSTOM_POSITIVE_LABEL = "MessageDialog.args.custom.positive.label.key";
    private static final String ARGS_CUSTOM_NEGATIVE_LABEL = "MessageDialog.args.custom.negative.label.key";

    /**
     * Set to null after a button click, so the dismissal that follows the click does not report a
     * second, negative result.
     */
    private MessageDialogCallback mCallback;

    /**
     * Private enum class Type : you have to call the relative method to instantiate the right
     * MessageDialog (e.g. calling MessageDialog.newErrorInstance(...)).
     */
    private enum Type {
        Error,
        Warning,
        Verbose,
        Confirm;
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Error
     */
    public static MessageDialog newErrorInstance(String message, MessageDialogCallback callback) {
        return newInstance(Type.Error, message, callback);
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Warning
     */
    public static MessageDialog newWarningInstance(String message, MessageDialogCallback callback) {
        return newInstance(Type.Warning, message, callback);
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Warning
     */
    @SuppressWarnings("unused")
    public static MessageDialog newWarningInstance(String message, String positiveLabel, MessageDialogCallback callback) {
        // This overload takes only a positive label, because a Warning dialog has no negative
        // button.
        return newInstance(Type.Warning, message, positiveLabel, null, callback);
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Verbose
     */
    public static MessageDialog newVerboseInstance(String message, MessageDialogCallback callback) {
        return newInstance(Type.Verbose, message, callback);
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Confirm
     */
    public static MessageDialog newConfirmInstance(String message, MessageDialogCallback callback) {
        return newInstance(Type.Confirm, message, callback);
    }

    /**
     * @see com.evrelor.client.android.fragment.dialog.MessageDialog.Type#Confirm
     */
    public static MessageDialog newConfirmInstance(String message, String positiveLabel,
                                                   String negativeLabel, MessageDialogCallback callback) {
        // Either label may be null or empty, which keeps the default OK or Cancel text.
        return newInstance(Type.Confirm, message, positiveLabel, negativeLabel, callback);
    }

    private static MessageDialog newInstance(Type type, String message,
                                             MessageDialogCallback callback) {
        return newInstance(type, message, null, null, callback);
    }

    private static MessageDialog newInstance(Type type, String message, String positiveLabel,
                                             String negativeLabel, MessageDialogCallback callback) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        // Null or empty values are left out of the Bundle. A missing label falls back to the
        // default text in onCreateDialog.
        if (!TextUtils.isEmpty(message)) {
            args.putString(ARGS_MESSAGE_CONTENT, message);
        }
        if (type != null) {
            args.putSerializable(ARGS_MESSAGE_TYPE, type);
        }
        if (!TextUtils.isEmpty(positiveLabel)) {
            args.putString(ARGS_CUSTOM_POSITIVE_LABEL, positiveLabel);
        }
        if (!TextUtils.isEmpty(negativeLabel)) {
            args.putString(ARGS_CUSTOM_NEGATIVE_LABEL, negativeLabel);
        }

        dialog.setArguments(args);
        dialog.setMessageDialogCallback(callback);
        return dialog;
    }

    public void setMessageDialogCallback(MessageDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getContentView(getActivity().getLayoutInflater(), null));

        // Every public factory passes a non-null Type, so a value is always stored here.
        Type objectType = (Type) getArguments().getSerializable(ARGS_MESSAGE_TYPE);

        // Confirm gets two buttons, and Warning gets one with an optional custom label. Verbose
        // and Error get a fixed OK.
        switch (objectType) {
            case Confirm:
                // Do not allow user to dismiss this dialog without answering
                setCancelable(false);
                // Positive Button
                if (getArguments().containsKey(ARGS_CUSTOM_POSITIVE_LABEL)) {
                    builder.setPositiveButton(getArguments().getString(ARGS_CUSTOM_POSITIVE_LABEL), this);
                } else {
                    builder.setPositiveButton(R.string.common_label_ok, this);
                }
                // Negative Button
                if (getArguments().containsKey(ARGS_CUSTOM_NEGATIVE_LABEL)) {
                    builder.setNegativeButton(getArguments().getString(ARGS_CUSTOM_NEGATIVE_LABEL), this);
                } else {
                    builder.setNegativeButton(R.string.common_label_cancel, this);
                }
                break;

            case Warning:
                if (getArguments().containsKey(ARGS_CUSTOM_POSITIVE_LABEL)) {
                    builder.setPositiveButton(getArguments().getString(ARGS_CUSTOM_POSITIVE_LABEL), this);
                } else {
                    builder.setPositiveButton(R.string.common_label_ok, this);
                }
                break;

            case Verbose:
            case Error:
            default:
                builder.setPositiveButton(R.string.common_label_ok, this);
                break;
        }

        // Customize dialog style
        return customizeThemeDialog(builder.create());
    }

    // Create message layout as custom view to display on the dialog
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Both parameters are unused. The activity's inflater is used, and the view is inflated
        // detached for setView.
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null, false);

        TextView textview = (TextView) content.findViewById(R.id.dialog_message_textview);
        // getString returns null when no message was stored, and the TextView then shows empty
        // text.
        textview.setText(getArguments().getString(ARGS_MESSAGE_CONTENT));

        return content;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This is reached without a prior click on Back or an outside touch, which only the
        // cancelable types allow. The callback then gets BUTTON_NEGATIVE, so a cancel reads like a
        // negative click.
        if (mCallback != null) {
            mCallback.onDismiss(Dialog.BUTTON_NEGATIVE);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // The value of which is the DialogInterface button constant, e.g. BUTTON_POSITIVE for
            // the OK button.
            mCallback.onDismiss(which);
            // Cleared so the onDismiss that follows the click does not send a second
            // BUTTON_NEGATIVE result.
            mCallback = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Callback notified when the MessageDialog is clicked or dismissed.
     */
    public static abstract class MessageDialogCallback {
        /**
         * @param clickedButton raw id of Dialog.BUTTON_POSITIVE or Dialog.BUTTON_NEGATIVE
         * @see android.content.DialogInterface#BUTTON_POSITIVE
         * @see android.content.DialogInterface#BUTTON_NEGATIVE
         */
        public abstract void onDismiss(int clickedButton);
    }
}
