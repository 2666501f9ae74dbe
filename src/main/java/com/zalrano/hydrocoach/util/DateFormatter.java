/*
 * Formats times and dates through android.text.format.DateFormat. The Context overloads follow the
 * device's locale and 12/24-hour setting at each call, while formatTime(long, boolean) takes the
 * choice from its caller.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Dates and times in the device's format (12 or 24 hours).
 */
public class DateFormatter {

    /**
     * Stays true, meaning 24-hour, until init reads the device setting.
     */
    private static boolean is24Hour = true;

    /** Takes the device's 12 or 24 hour setting for formatTime(long, boolean) callers. */
    public static void init(Context context) {
        is24Hour = DateFormat.is24HourFormat(context);
    }

    public static String timePattern(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    public static String format(long time, Context context) {
        return formatTime(time, context);
    }

    public static String formatTime(long time, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    public static String formatTime(long time, boolean is24HourFormat) {
        // For example, 20:05 or 8:05 PM for the same moment.
        return DateFormat.format(is24HourFormat ? "HH:mm" : "h:mm a", time).toString();
    }

    public static String formatDate(long time, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    /** The date, with the time after it when asked for. */
    public static String formatDate(Context context, long time, boolean withTime) {
        return withTime ? formatDateTime(time, context) : formatDate(time, context);
    }

    public static String formatDateTime(long time, Context context) {
        // Date and time joined by one space, each in the device's own format.
        return formatDate(time, context) + " " + formatTime(time, context);
    }
}
