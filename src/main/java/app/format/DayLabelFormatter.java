/*
 * Turns timestamps, Joda times and durations into display text, using the default locale and zone
 * and the device's date and clock settings. Relative words come from DateUtils, and fixed layouts
 * come from Joda patterns or Android's DateFormat. formatDateTime builds on formatTime and
 * formatDate, and formatDayLabel asks ReminderWindows for the current window so it compares
 * reminder days, not calendar days. Everything is static and stateless.
 */
package app.format;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

/**
 * Texts for days, dates, times of day and durations shown across the app (diary titles, reminder
 * times, intake times, week-day names of the statistics).
 */
public final class DayLabelFormatter {

    private DayLabelFormatter() {
    }

    /** A time of day, "HH:mm" in 24-hour format or "h:mm a" otherwise. */
    public static String formatTime(long millis, boolean is24Hour) {
        // Joda prints the instant in the default time zone; the locale shapes the AM/PM marker.
        return DateTimeFormat.forPattern(is24Hour ? "HH:mm" : "h:mm a").withLocale(Locale.getDefault()).print(millis);
    }

    /** A time of day in the clock format the user chose on the device. */
    public static String formatTime(long millis, Context context) {
        return formatTime(millis, DateFormat.is24HourFormat(context));
    }

    /** A time of day (a local time such as the start of a reminder window). */
    public static String formatTime(ReadablePartial time, boolean is24Hour) {
        return DateTimeFormat.forPattern(is24Hour ? "HH:mm" : "h:mm a").withLocale(Locale.getDefault()).print(time);
    }

    /**
     * A date in the user's date format; with relative set, today, yesterday and tomorrow (and the
     * days of the last week) are named in words instead.
     */
    public static String formatDate(Context context, long millis, boolean relative) {
        if (relative) {
            // Calendar days between today and the date, with the sign dropped, so yesterday and
            // tomorrow both count as 1.
            int days = Math.abs(Days.daysBetween(new LocalDate(), new LocalDate(millis)).getDays());
            // Only a distance of at most one day gets words; two days ago already falls through to
            // the plain date.
            if (days <= 1) {
                // A minimum resolution of one day makes DateUtils answer with a day word rather
                // than hours or minutes.
                return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
            }
        }
        return DateFormat.getDateFormat(context).format(new java.util.Date(millis));
    }

    /** The date and the time of day, the date left out when the time is today (e.g. the next reminder). */
    public static String formatDateTime(long millis, Context context) {
        String time = formatTime(millis, context);
        // Compared as local dates, so 00:10 today shows just the time, while 23:50 yesterday gets
        // the day word in front.
        if (new LocalDate(millis).equals(new LocalDate())) {
            return time;
        }
        return formatDate(context, millis, true) + " " + time;
    }

    /**
     * The label of the reminder day a window belongs to: a day runs from the start of its reminder
     * window, so late drinks after midnight still count to the day before. Today, yesterday and
     * tomorrow are named in words, other days get their date.
     */
    public static String formatDayLabel(Context context, ReminderWindow window, ReminderSettings settings) {
        DateTime day = window.startOfToday;
        ReminderWindow today = ReminderWindows.createWindow(settings, new DateTime());
        // Both sides are window starts, so -1, 0 and 1 mean the previous, current and next
        // reminder day.
        int days = Days.daysBetween(today.startOfToday.toLocalDate(), day.toLocalDate()).getDays();
        if (days >= -1 && days <= 1) {
            long now = System.currentTimeMillis();
            // An instant that many days from now lets DateUtils pick the word; days = -1 asks
            // about now minus 24 hours.
            return DateUtils.getRelativeTimeSpanString(now + days * DateUtils.DAY_IN_MILLIS, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateFormat.getDateFormat(context).format(day.toDate());
    }

    /** A length of time such as a reminder interval: "1 h 30 min", "2 h" or "45 min". */
    public static String formatDuration(long millis) {
        // Negative lengths count as 0 and leftover seconds are dropped: 5 400 000 ms is 90
        // minutes, shown as 1 h 30 min, and 59 999 ms shows as 0 min.
        long minutes = Math.max(0L, millis) / 60000L;
        long hours = minutes / 60L;
        minutes %= 60L;
        if (hours > 0 && minutes > 0) {
            return String.format(Locale.getDefault(), "%d h %d min", hours, minutes);
        }
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d h", hours);
        }
        return String.format(Locale.getDefault(), "%d min", minutes);
    }

    /** The short name of a day of the week (1 = Monday ... 7 = Sunday), e.g. "Mon"; empty for other values. */
    public static String getDayLabel(Context context, int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            return "";
        }
        // withDayOfWeek moves within the current ISO week, where 1 is Monday; only the weekday
        // name of that date is used.
        return new LocalDate().withDayOfWeek(dayOfWeek).dayOfWeek().getAsShortText(Locale.getDefault());
    }

    /** The full name of a day of the week (1 = Monday ... 7 = Sunday), e.g. "Monday"; empty for other values. */
    public static String getDayName(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            return "";
        }
        return new LocalDate().withDayOfWeek(dayOfWeek).dayOfWeek().getAsText(Locale.getDefault());
    }
}
