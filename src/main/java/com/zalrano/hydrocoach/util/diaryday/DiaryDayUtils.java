/*
 * Static helpers that map instants to DiaryDay objects, using reminder end times from
 * AccountPreferences. They also measure reminder windows and convert between DiaryDay and
 * view-pager positions, with today's diary day at 1998.
 */
package com.zalrano.hydrocoach.util.diaryday;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.DateUtils;

import java.util.Calendar;

public class DiaryDayUtils {

    public static DiaryDay getToday(Context context) {
        return getDiaryDayByDateTime(context, System.currentTimeMillis());
    }

    public static DiaryDay getMinDay(Context context) {
        // earliest possible diary day
        return getDiaryDayByDateTime(context, -5364666000000L);
    }

    public static DiaryDay getDiaryDayByDateTime(Context context, long dateTime) {
        // An instant at or before yesterday's reminder end belongs to yesterday's diary day.
        // Example: 00:30, with yesterday's reminders ending at 01:00, maps to yesterday.
        if(dateTime <= AccountPreferences.getInstance(context).getReminderEndTime(DateUtils.getYesterday(dateTime))) {
            return new DiaryDay(context, DateUtils.getYesterday(dateTime));
        } else {
            return new DiaryDay(context, dateTime);
        }
    }

    public static long getTimeSpanOfDiaryDay(Context context, long diaryDay) {
        long startTime = AccountPreferences.getInstance(context).getReminderStartTime(diaryDay);
        long endTime = AccountPreferences.getInstance(context).getReminderEndTime(diaryDay);
        return getTimeSpanOfDiaryDay(startTime, endTime);
    }

    public static long getTimeSpanOfDiaryDay(long startTime, long endTime) {
        long timeSpan;

        // An end not after the start means the window crosses midnight, so the end moves one
        // calendar day forward. Example: 22:00 to 02:00 gives 4 h; equal times give a full day.
        if(endTime <= startTime) {
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTimeInMillis(endTime);
            nextDay.add(Calendar.DAY_OF_YEAR, 1);

            timeSpan = nextDay.getTimeInMillis() - startTime;
        } else {
            timeSpan = endTime - startTime;
        }

        return timeSpan;
    }

    /**
     * Today is at pager position 1998.
     */
    public static DiaryDay convertPagerAdapterPositionToDay(Context context, int position) {
        // Counts calendar days from today's diary day: position 2000 is two days ahead and 1995
        // three days back.
        Calendar startDay = Calendar.getInstance();
        startDay.setTimeInMillis(DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()).getDay());

        if(position > 1998) {
            startDay.add(Calendar.DAY_OF_YEAR, position - 1998);

        } else if(position < 1998) {
            startDay.add(Calendar.DAY_OF_YEAR,
                    (1998 - position) * -1);
        }

        return new DiaryDay(context, startDay.getTimeInMillis());
    }

    /**
     * Today is at pager position 1998.
     */
    public static int convertDayToPagerAdapterPosition(Context context, DiaryDay day) {
        // Past days count back by a rounded day difference, which absorbs 23- or 25-hour days. The
        // result is clamped so the position never falls below 0. Any future day, however far, maps
        // to 1999.
        int position = 1998; // today

        long diaryDayPosition = DateUtils.getMinTimeOfDay(day.getDay());
        long todayPosition = DateUtils.getMinTimeOfDay(
                DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()).getDay());

        if(diaryDayPosition < todayPosition) {
            // diaryDay is in the past
            int dayFraction = (int) Math.round((todayPosition - diaryDayPosition) / 86400000d);
            position = 1998 - (
                    dayFraction < 1998
                            ? dayFraction : 1998);
        } else if(diaryDayPosition > todayPosition) {
            // diaryDay is in the future
            position = 1998 + 1;
        }

        return position;
    }
}
