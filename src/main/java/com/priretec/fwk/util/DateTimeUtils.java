package com.priretec.fwk.util;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time helpers for the pickers.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** True when the locale writes times on a 12-hour clock (with an am/pm marker). */
    public static boolean is12HourLocale(Locale locale) {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern().contains("a");
    }

    /** The picked date and time, seconds and milliseconds at 0. */
    public static long toMillis(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
