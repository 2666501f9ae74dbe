/*
 * Turns epoch-millisecond timestamps into display strings that follow the device's locale and
 * 12/24-hour setting, and parses a year-less short date back into millis. formatDayHeader and
 * formatDateString share one weekday-prefix step. The timestamp is loaded into a Calendar, and its
 * DAY_OF_WEEK picks the short weekday name from DateFormatSymbols. getShortDatePattern feeds both
 * formatShortDateString and getMillisFromShortDateString, so formatting and parsing use the same
 * pattern. Every method is static and holds no state.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This helper class provides method for date and time formatting.
 */
public class FormatUtils {

    public static String formatDayHeader(DiaryDay diaryDay, Context context) {
        String result;
        // Relative labels win over the dated form; isYesterday and isTomorrow take the context
        // while isToday does not.
        if (diaryDay.isToday()) {
            result = context.getResources().getString(R.string.label_today);
        } else if (diaryDay.isYesterday(context)) {
            result = context.getResources().getString(R.string.label_yesterday);
        } else if (diaryDay.isTomorrow(context)) {
            result = context.getResources().getString(R.string.label_tomorrow);
        } else {
            // getShortWeekdays is indexed by the Calendar weekday constants, so DAY_OF_WEEK (1 for
            // Sunday to 7 for Saturday) indexes it directly without subtracting one.
            String[] weekDays = new DateFormatSymbols().getShortWeekdays();

            // Get the Calendar object and set desired time
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(diaryDay.getDay());

            // Get current day of week (1-7 where 1 represents Sunday)
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            result = weekDays[day] + " " + DateFormat.getDateFormat(context).format(diaryDay.getDay());
        }
        return result;
    }

    public static String getTimePattern(Context context) {
        // Returns the same two patterns that formatTimeString uses, so callers can build a
        // matching parser or picker.
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    public static String formatTimeString(long dateTime, Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("HH:mm").format(dateTime);
        }
        return new SimpleDateFormat("hh:mm a").format(dateTime);
    }

    public static String formatDateString(long dateTime, Context context) {
        return formatDateString(context, dateTime, true);
    }

    /**
     * @param dateStringFormat true to prefix the date with the short weekday name,
     *                         false for the date only
     */
    public static String formatDateString(Context context, long dateTime, boolean dateStringFormat) {
        String result;
        // Same steps as the fallback branch of formatDayHeader, without the relative labels.
        if (dateStringFormat) {
            String[] weekDays = new DateFormatSymbols().getShortWeekdays();
            // Get the Calendar object and set desired time
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTime);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            result = weekDays[day] + " " + DateFormat.getDateFormat(context).format(dateTime);
        } else {
            result = DateFormat.getDateFormat(context).format(dateTime);
        }
        return result;
    }

    public static String getShortDatePattern(Context context) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(context);
        // Removes every y or Y together with at most one neighbouring character on each side,
        // dropping the year and its separator: "M/d/yyyy" loses "/yy" and then "yy" and becomes
        // "M/d", and "dd.MM.yyyy" becomes "dd.MM".
        return dateFormat.toLocalizedPattern().replaceAll(".?[Yy].?", "");
    }

    public static String formatShortDateString(long dateTime, Context context) {
        final SimpleDateFormat sdf = new SimpleDateFormat(getShortDatePattern(context));
        return sdf.format(dateTime);
    }

    public static String formatDateTimeString(long dateTime, Context context) {
        // Uses the weekday-prefixed date form, then a space, then the time in the device's
        // 12/24-hour pattern.
        return formatDateString(dateTime, context) + " " + formatTimeString(dateTime, context);
    }

    // Calendar style - 1 == Sunday to 7 == Saturday
    public static String getShortDayOfWeek(Context context, int day) {
        // Any value outside 1 to 7 falls through to null, so callers must handle a null result.
        switch (day) {
            case 1:
                return context.getString(R.string.sunday_short);
            case 2:
                return context.getString(R.string.monday_short);
            case 3:
                return context.getString(R.string.tuesday_short);
            case 4:
                return context.getString(R.string.wednesday_short);
            case 5:
                return context.getString(R.string.thursday_short);
            case 6:
                return context.getString(R.string.friday_short);
            case 7:
                return context.getString(R.string.saturday_short);
        }
        return null;
    }

    public static long getMillisFromShortDateString(Context context, CharSequence line) {
        // Returned unchanged when parsing fails; InvitationUtils compares promo end dates against
        // the same constant.
        long dayTime = -5364666000000L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getShortDatePattern(context));
            // The pattern carries no year, so SimpleDateFormat fills the missing year from its
            // epoch default and the result lands in 1970 rather than the current year; text that
            // does not match the pattern throws ParseException and leaves the constant above.
            dayTime = sdf.parse("" + line).getTime();
        } catch (ParseException ignored) {
        }
        return dayTime;
    }
}
