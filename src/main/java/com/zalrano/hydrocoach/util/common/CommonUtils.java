/*
 * Two pass-throughs to UserAccounts: today's DaySchedule and the awake span.
 */
package com.zalrano.hydrocoach.util.common;

import android.content.Context;

import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.account.UserAccounts;

/**
 * The current account's day and the awake time between a wake-up and a bedtime.
 */
public class CommonUtils {

    public static DaySchedule getCurrentUser(Context context) {
        return UserAccounts.getDaySchedule(context);
    }

    /** From the wake-up to the bedtime; a bedtime before the wake-up lies on the next day. */
    public static long getDurationBetween(long bedtime, long wakeTime) {
        // The arguments are swapped into start and end, so a wake-up at 07:00 and a bedtime at
        // 23:00 give 16 hours.
        return UserAccounts.getDuration(wakeTime, bedtime);
    }
}
