/*
 * Shows a calendar from today to four months ahead and reports the tapped date. newInstance stores
 * an optional title and initial date, onCreateDialog wraps the picker from getContentView in a
 * themed AlertDialog, and onShow adjusts the picker's size. A tap reports the date and dismisses
 * the dialog. onDismiss then reports null, so a caller sees the date first and then null.
 */
package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrelor.client.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class SelectDateDialog extends AbstractThemeDialog {

    private static final String LOG_TAG = SelectDateDialog.class.getSimpleName();
    /**
     * Both keys are optional; newInstance omits them for a null date or an empty title.
     */
    private static final String ARGS_DATE_SELECTED = "SelectDateDialog.args.selected.date.key";
    private static final String ARGS_TITLE = "SelectDateDialog.args.title.key";

    private CalendarPickerView mCalendarPickerView;

    private SelectDateCallback mCallback;
    public static abstract class SelectDateCallback {
        public abstract void onValidate(Date date);
    }

    public void setSelectDateCallback(SelectDateCallback callback) {
        mCallback = callback;
    }

    /**
     * An empty title means no dialog title, and a null date means the picker opens on today.
     */
    public static SelectDateDialog newInstance(String title, Date selectedDate, SelectDateCallback callback) {
        SelectDateDialog dialog = new SelectDateDialog();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            args.putSerializable(ARGS_TITLE, title);
        }
        if (selectedDate != null) {
            args.putSerializable(ARGS_DATE_SELECTED, selectedDate);
        }
        dialog.setArguments(args);
        dialog.setSelectDateCallback(callback);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(getContentView(getActivity().getLayoutInflater(), null));
        if (getArguments().containsKey(ARGS_TITLE)) {
            dialogBuilder.setTitle(getArguments().getString(ARGS_TITLE));
        }
        return customizeThemeDialog(dialogBuilder.create());
    }

    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        Calendar today = Calendar.getInstance();
        // Adding zero leaves the current date and time unchanged.
        today.add(Calendar.DAY_OF_MONTH, 0);
        Calendar maxDate = Calendar.getInstance();
        // The upper bound is four calendar months from now, e.g. 10 January gives 10 May.
        maxDate.add(Calendar.MONTH, 4);

        mCalendarPickerView = (CalendarPickerView) getActivity().getLayoutInflater().inflate(R.layout.dialog_calendar_picker, null, false);
        CalendarPickerView.FluentInitializer calendarViewInit = mCalendarPickerView.init(today.getTime(), maxDate.getTime());
        // The initial selection is the passed date if one was given and lies in the range, otherwise today.
        if (getArguments().getSerializable(ARGS_DATE_SELECTED) != null) {
            try {
                calendarViewInit = calendarViewInit.withSelectedDate((Date) getArguments().getSerializable(ARGS_DATE_SELECTED));
            } catch (IllegalArgumentException e) {
                calendarViewInit = calendarViewInit.withSelectedDate(today.getTime());
            }
        } else {
            calendarViewInit = calendarViewInit.withSelectedDate(today.getTime());
        }
        mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                // The date is reported before dismissal, so it reaches the caller ahead of the
                // null sent by onDismiss.
                if (mCallback != null) {
                    mCallback.onValidate(date);
                }
                SelectDateDialog.this.dismiss();
            }
        });
        // Taps on dates outside the range are ignored by this empty listener.
        mCalendarPickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
            }
        });
        return mCalendarPickerView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // Called only once the dialog is shown.
        mCalendarPickerView.fixDialogDimens();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal reports null, including the one right after a date is picked.
        if (mCallback != null) {
            mCallback.onValidate(null);
        }
        super.onDismiss(dialog);
    }
}
