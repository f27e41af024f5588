package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.logger.Log;

/**
 * Base class for dialogs that restyle the platform AlertDialog below Lollipop. Subclasses pass the
 * dialog they built through customizeThemeDialog.
 */
public abstract class AbstractThemeDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private static final String LOG_TAG = AbstractThemeDialog.class.getSimpleName();

    /**
     * Helper method that allows children Dialog to customize the theme of their Dialog and
     * avoid to have duplicate codes. Always write :
     * <pre>
     * public Dialog onCreateDialog(Bundle savedInstanceState) {
     *     final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
     *     // Build the AlertDialog behavior and content
     *     ...
     *     return customizeThemeDialog(builder.create());
     * }
     * </pre>
     *
     * @param alertDialog the alertDialog returned by a Builder.
     * @return Return the same alertDialog but with custom theme.
     */
    protected AlertDialog customizeThemeDialog(AlertDialog alertDialog) {
        // register as OnShowListener to modify the dialog appearance once it is shown
        alertDialog.setOnShowListener(this);
        // A dialog holds only one OnShowListener, so this replaces any listener set earlier. The
        // restyling only happens if this is called before the dialog is shown.
        return alertDialog;
    }

    /**
     * This is called right before the dialog displays on screen. Before Lollipop, it restyles
     * the title divider, title, panels and buttons of the android dialog.
     *
     * @see DialogInterface.OnShowListener#onShow(DialogInterface)
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Any exception while restyling is only logged. The dialog still shows, with whatever
        // styling was applied before the failure.
        try {
            // From Lollipop on, the dialog is left exactly as the builder made it.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // These framework ids have no public constants, so they are looked up by name at
                // run time. A name the platform lacks finds no view, and the null check skips it.
                int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = alertDialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(this.getResources().getColor(R.color.evrelor_white));
                }
                // Title
                int textViewId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                TextView alertTitle = (TextView) alertDialog.findViewById(textViewId);
                if (alertTitle != null) {
                    alertTitle.setTextColor(this.getResources().getColor(R.color.text_classic));
                    // The size is in scaled pixels, the TextView default unit.
                    alertTitle.setTextSize(16);
                }
                // topPanel
                int topPanelViewId = alertDialog.getContext().getResources().getIdentifier("android:id/topPanel", null, null);
                View topPanelView = alertDialog.findViewById(topPanelViewId);
                if (topPanelView != null) {
                    topPanelView.setBackgroundResource(R.drawable.dialog_top_holo_light);
                }
                // contentPanel
                int contentPanelViewId = alertDialog.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
                View contentPanelView = alertDialog.findViewById(contentPanelViewId);
                if (contentPanelView != null) {
                    contentPanelView.setBackgroundResource(R.drawable.dialog_middle_holo_light);
                }
                // customPanel
                int customPanelViewId = alertDialog.getContext().getResources().getIdentifier("android:id/customPanel", null, null);
                // Views added through setView sit in customPanel, so they get the same middle
                // background as the message area.
                View customPanelView = alertDialog.findViewById(customPanelViewId);
                if (customPanelView != null) {
                    customPanelView.setBackgroundResource(R.drawable.dialog_middle_holo_light);
                }
                // buttonPanel
                int buttonPanelViewId = alertDialog.getContext().getResources().getIdentifier("android:id/buttonPanel", null, null);
                View buttonPanelView = alertDialog.findViewById(buttonPanelViewId);
                if (buttonPanelView != null) {
                    buttonPanelView.setBackgroundResource(R.drawable.dialog_bottom_holo_light);
                }
                // Buttons
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setBackgroundResource(R.drawable.cmpt_button_dialog_bg);
                Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setBackgroundResource(R.drawable.cmpt_button_dialog_bg);
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setBackgroundResource(R.drawable.cmpt_button_dialog_bg);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when customize Dialog appearance.", e);
        }
    }
}
