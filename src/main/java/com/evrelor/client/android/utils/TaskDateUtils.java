/*
 * Builds the day and hour choices for scheduling a task and turns a chosen pair back into a Date,
 * using the Paris time zone and French-locale text. getAvailableDateList gives day labels, and
 * getAvailableHourList gives hour labels for one of those days. getSelectedDate parses those same
 * labels, so all three depend on the shared formats defined here. Day labels carry no year, so
 * getSelectedDate supplies one.
 */
package com.evrelor.client.android.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TaskDateUtils {

    // ############################################################
    // Logger

    private static final String LOG_TAG = TaskDateUtils.class.getSimpleName();

    // ############################################################
    // Const

    private static final int DELTA_CURRENT_HOUR = 4;

    /**
     * First hour offered for today at the earliest, and for other days when the current hour is
     * past HOUR_SERVICE_END.
     */
    private static final int HOUR_SERVICE_START_CURRENT_DAY = 12;
    private static final int HOUR_SERVICE_START = 8;
    private static final int HOUR_SERVICE_END = 22;

    /**
     * Number of consecutive day labels getAvailableDateList returns.
     */
    private static final int NB_MAX_DAY_AVAILABLE = 30;

    private static final String DATE_DAY_TEMPLATE = "EEEE d MMM";
    private static final SimpleDateFormat DATE_DAY_FORMAT = new SimpleDateFormat(DATE_DAY_TEMPLATE, Locale.FRANCE);
    private static final String DATE_HOUR_TEMPLATE = "H 'h'";
    private static final SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat(DATE_HOUR_TEMPLATE, Locale.FRANCE);
    /**
     * Joins a day label, a year and an hour label with spaces, which is exactly how
     * getSelectedDate assembles its input.
     */
    private static final SimpleDateFormat DATE_DAY_AND_HOUR_FORMAT = new SimpleDateFormat("" + DATE_DAY_TEMPLATE + " yyyy " + DATE_HOUR_TEMPLATE + "", Locale.FRANCE);

    private static final TimeZone DATE_TIMEZONE = TimeZone.getTimeZone("Europe/Paris");

    static {
        // Without these settings the formats would use the device zone, and labels could shift by
        // hours against the Paris calendar.
        DATE_DAY_FORMAT.setTimeZone(DATE_TIMEZONE);
        DATE_HOUR_FORMAT.setTimeZone(DATE_TIMEZONE);
        DATE_DAY_AND_HOUR_FORMAT.setTimeZone(DATE_TIMEZONE);
    }

    // ############################################################
    // Public functions

    public static Date getSelectedDate(String day, String hour) {
        Date result = null;
        try {
            Calendar calendar = Calendar.getInstance(DATE_TIMEZONE);
            // The year comes from the Paris calendar because day labels have none.
            String dateAsString = day + " " + calendar.get(Calendar.YEAR) + " " + hour;
            result = DATE_DAY_AND_HOUR_FORMAT.parse(dateAsString);
            // The days offered run 30 days ahead: one already past this year is next year's.
            if (result.before(calendar.getTime())) {
                result = DATE_DAY_AND_HOUR_FORMAT.parse(day + " " + (calendar.get(Calendar.YEAR) + 1) + " " + hour);
            }
        } catch (ParseException e) {
            Log.w(LOG_TAG, "getSelectedDate: ", e);
            // An unparsable label falls back to the current time instead of null.
            result = new Date();
        }
        return result;
    }

    public static List<String> getAvailableDateList(long currentTime) {
        List<String> availableDateList = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance(DATE_TIMEZONE);
        calendar.setTimeInMillis(currentTime);
        // After 18 h (22 minus 4), today is skipped: at 19 h the first label is tomorrow. At 18 h
        // exactly, today still appears, because the test is strictly greater.
        if (calendar.get(Calendar.HOUR_OF_DAY) > HOUR_SERVICE_END - DELTA_CURRENT_HOUR) {
            calendar.add(Calendar.DATE, 1);
        }

        for (int i = 0; i < NB_MAX_DAY_AVAILABLE; i++) {
            availableDateList.add(DATE_DAY_FORMAT.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        return availableDateList;
    }

    /**
     * Returns hour list between 8h00 and 22h00
     *
     * @param currentTime current time period
     * @param selectedDay selected day period
     * @return Hour list between 8h00 and 22h00
     */
    public static List<String> getAvailableHourList(long currentTime, String selectedDay) {
        List<String> availableHourList = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance(DATE_TIMEZONE);
        calendar.setTimeInMillis(currentTime);

        int beginHour;
        int endHour = 23;

        // Today is recognized by comparing formatted labels, so selectedDay must be a label
        // produced by DATE_DAY_FORMAT.
        if (DATE_DAY_FORMAT.format(calendar.getTime()).equals(selectedDay)) {
            // Today starts at least 4 hours from now and never before 12. At 9 h the first hour is
            // 13, and at 6 h it is 12. From 19 h on, the start is 23 or later, so the list is
            // empty.
            beginHour = Math.max(HOUR_SERVICE_START_CURRENT_DAY, calendar.get(Calendar.HOUR_OF_DAY) + DELTA_CURRENT_HOUR);
        } else {
            // On another day, if the current hour is past 22 the start moves to 12; otherwise it
            // is 8.
            if (calendar.get(Calendar.HOUR_OF_DAY) > HOUR_SERVICE_END) {
                beginHour = HOUR_SERVICE_START_CURRENT_DAY;
            } else {
                beginHour = HOUR_SERVICE_START;
            }
        }

        // endHour is exclusive, so the last label is 22 h, and a start of 8 gives 15 labels. Only
        // the hour field is set, because only the hour is formatted.
        for (int i = beginHour; i < endHour; i++) {
            calendar.set(Calendar.HOUR_OF_DAY, i);
            availableHourList.add(DATE_HOUR_FORMAT.format(calendar.getTime()));
        }
        return availableHourList;
    }
}
