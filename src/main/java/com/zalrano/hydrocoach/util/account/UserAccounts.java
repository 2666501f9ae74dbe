/*
 * Builds a DaySchedule for a calendar day from the reminder start and end times stored in
 * AccountPreferences. The many public methods are aliases that all end in getDaySchedule; those
 * without a day use today in the default zone. getDuration measures a window from its start and
 * end times.
 */
package com.zalrano.hydrocoach.util.account;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The current account's days: a day with its reminder window, from the account's reminder times (v1-v3).
 */
public class UserAccounts {

    public static DaySchedule getDaySchedule(Context context, LocalDate day) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        // The day starts at its first moment in the default time zone, and those millis are passed
        // to the preferences as the reference for that day's start and end.
        DateTime start = day.toDateTimeAtStartOfDay();
        // The end time is also read for the following day, giving the schedule its fourth value.
        long tomorrow = start.plusDays(1).getMillis();
        return new DaySchedule(start, new DateTime(preferences.getReminderStartTime(start.getMillis())),
                new DateTime(preferences.getReminderEndTime(start.getMillis())),
                new DateTime(preferences.getReminderEndTime(tomorrow)));
    }

    public static DaySchedule getDaySchedule(Context context) {
        return getDaySchedule(context, LocalDate.now());
    }

    public static DaySchedule current(Context context) {
        return getDaySchedule(context);
    }

    public static DaySchedule getAccount(Context context) {
        return getDaySchedule(context);
    }

    public static DaySchedule getCurrentAccount(Context context) {
        return getDaySchedule(context);
    }

    public static DaySchedule getCurrentUser(Context context) {
        return getDaySchedule(context);
    }

    public static DaySchedule getActiveUser(Context context) {
        return getDaySchedule(context);
    }

    public static DaySchedule of(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule scheduleFor(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule getDay(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule forDay(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule getAccount(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule getAccountAt(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    public static DaySchedule getCurrentAccount(Context context, LocalDate day) {
        return getDaySchedule(context, day);
    }

    /**
     * The length of a reminder window; an end before the start lies on the next day.
     */
    public static long getDuration(long startTime, long endTime) {
        // For a start of 22:00 (79,200,000 ms) and an end of 06:00 (21,600,000 ms), the end is
        // earlier, so a day is added: 21,600,000 + 86,400,000 − 79,200,000 = 28,800,000, or 8
        // hours. Equal times give 0.
        return endTime >= startTime ? endTime - startTime : endTime + 24L * 60 * 60 * 1000 - startTime;
    }
}
