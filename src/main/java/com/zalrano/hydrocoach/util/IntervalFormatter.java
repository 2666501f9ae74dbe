/*
 * Static text helpers: an html title made plain by TextFormatter, a millisecond interval in hours
 * and minutes, a short date, and a day label that DayLabelFormatter builds from the day's window
 * and the reminder settings.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.share.utils.data.DataSource;

import org.joda.time.DateTimeZone;

import java.util.Date;

import app.format.DayLabelFormatter;
import app.reminder.AnalyticsLogger;

/**
 * Texts of intervals, dates and titles of the first Firebase version's settings pages; written
 * from their callers, with only the members they call.
 */
public final class IntervalFormatter {

    private IntervalFormatter() {
    }

    /** A title with html markup as plain text. */
    public static String format(String text) {
        return TextFormatter.format(text);
    }

    /** An interval: "45 min", "2 h" or "1 h 30 min". */
    public static String format(long intervalMillis) {
        // Seconds are dropped by integer division. For example, 5,400,000 ms is 90 min, so 1 h 30
        // min, and anything under 60,000 ms gives 0 min.
        long minutes = intervalMillis / 60000L;
        long hours = minutes / 60L;
        minutes %= 60L;
        if (hours == 0L) {
            return minutes + " min";
        }
        return minutes == 0L ? hours + " h" : hours + " h " + minutes + " min";
    }

    /** A date in the device's short date format. */
    public static String formatDate(Context context, long millis) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
    }

    /** The label of the day (today, yesterday, tomorrow or its date), as the app's profile page titles it. */
    public static String formatDay(Context context, DataSource day, DateTimeZone zone) {
        // Takes the reminder settings from AnalyticsLogger's shared instance, together with the
        // day's window.
        return DayLabelFormatter.formatDayLabel(context, day.window, AnalyticsLogger.getInstance().getReminderSettings());
    }
}
