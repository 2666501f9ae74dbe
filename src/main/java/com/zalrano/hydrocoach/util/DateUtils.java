/*
 * Calculates day, week and month boundaries, ages and duration parts from epoch milliseconds. Most
 * range checks start from getMinTimeOfDay or getMaxTimeOfDay, which clamp a moment to 00:00:00.000
 * or 23:59:59.999 of its day, and then move the calendar to a weekday or month end. Week checks
 * treat Monday as the first day, either via the German locale or an explicit setting. Other
 * helpers parse server timestamps and wrap Calendar weekday numbers between 1 and 7.
 */
package com.zalrano.hydrocoach.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static long MILLIS_DAY = 86400000L;
    public static long MILLIS_HOUR = 3600000L;
    public static long MILLIS_MINUTE = 60000L;
    /**
     * Thirty minutes is 1,800,000 ms.
     */
    public static long MILLIS_30_MINUTES = 30000L * 60L;

    public static boolean isTimeAfterCurrentWeek(long timestamp) {
        // The German locale calendar starts weeks on Monday, so setting DAY_OF_WEEK to 1 (Sunday)
        // moves to the Sunday ending the current week, at 23:59:59.999.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(getMaxTimeOfDay());

        // get end of the current week
        cal.set(Calendar.DAY_OF_WEEK, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy HH:mm");
        LogUtils.LOGD("date", "end of week: "+ sdf.format(cal.getTimeInMillis()) + "\ncompare time: " + sdf.format(timestamp));
        return timestamp > cal.getTimeInMillis();
    }

    public static boolean isTimeBeforeCurrentWeek(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getMinTimeOfDay());
        // get start of the current week
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, 2);

        return timestamp < cal.getTimeInMillis();
    }

    public static boolean isTimeAfterCurrentMonth(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getMaxTimeOfDay());
        // get end of the current month
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, maxDay);

        return timestamp > cal.getTimeInMillis();
    }

    /**
     * True for any timestamp from midnight on Monday of last week through the end of this week's
     * Sunday, a two-week window with both ends inclusive.
     */
    public static boolean isTimeInFreeVersionWeek(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(getMinTimeOfDay());
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.set(Calendar.DAY_OF_WEEK, 2);
        long firstPossibleTimestamp = cal.getTimeInMillis();

        cal.setTimeInMillis(getMaxTimeOfDay());
        cal.set(Calendar.DAY_OF_WEEK, 1);
        long lastPossibleTimestamp = cal.getTimeInMillis();

        return (timestamp >= firstPossibleTimestamp && timestamp <= lastPossibleTimestamp);
    }

    public static long getMaxTimeOfDay() {
        return getMaxTimeOfDay(System.currentTimeMillis());
    }

    public static long getMaxTimeOfDay(long timestamp) {
        return getMaxTimeOfDay(new Date(timestamp));
    }

    public static long getMaxTimeOfDay(Date time) {
        Calendar cal = Calendar.getInstance();
        return getMaxTimeOfDay(time, cal);
    }

    /**
     * Mutates the given calendar and uses its time zone; a null time means now. The field maxima
     * give 23:59:59.999.
     */
    public static long getMaxTimeOfDay(Date time, Calendar cal) {
        if (time == null)
            time = new Date();
        cal.setTime(time);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

        return cal.getTimeInMillis();
    }

    public static long getMinTimeOfDay() {
        return getMinTimeOfDay(System.currentTimeMillis());
    }

    public static long getMinTimeOfDay(long timestamp) {
        return getMinTimeOfDay(new Date(timestamp));
    }

    public static long getMinTimeOfDay(Date time) {
        Calendar cal = Calendar.getInstance();
        return getMinTimeOfDay(time, cal);
    }

    /**
     * Same as the max variant but sets each time field to its minimum, giving 00:00:00.000 of the
     * day.
     */
    public static long getMinTimeOfDay(Date time, Calendar cal) {
        if (time == null)
            time = new Date();
        cal.setTime(time);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

        return cal.getTimeInMillis();
    }

    public static int getAgeFromDayOfBirth(Date dob) {
        Calendar today = Calendar.getInstance();
        int curYear = today.get(Calendar.YEAR);
        int curMonth = today.get(Calendar.MONTH);
        int curDay = today.get(Calendar.DAY_OF_MONTH);
        today.setTime(dob);

        // Year difference less one if this year's birthday is still ahead, e.g. born on the 15th
        // of this month, today the 10th, 30 years ago gives 29. A birth date in the future throws.
        int age = curYear - today.get(Calendar.YEAR);
        if (curMonth < today.get(Calendar.MONTH) ||
                ((curMonth == today.get(Calendar.MONTH)) && (curDay < today.get(Calendar.DAY_OF_MONTH)))) {
            age--;
        }

        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }

        return age;
    }

    public static int getDayOfBirthYearFromAge(int age) {
        Calendar today = Calendar.getInstance();
        int curYear = today.get(Calendar.YEAR);

        // Ignores whether the birthday has passed, so the year can be one off.
        return curYear - age;
    }

    public static int getDaysBetween(long startTime, long endTime) {
        long diff = endTime - startTime;
        // Whole days plus one, counting both ends, e.g. a start at 00:00:00.000 and an end at
        // 23:59:59.999 of the same day give 1.
        return (int) (diff / MILLIS_DAY) + 1;
    }

    /**
     * These three split a duration into clock parts, e.g. 3,725,000 ms gives 1 hour, 2 minutes, 5
     * seconds.
     */
    public static int millisToSeconds(long millis) {
        return (int) (millis / 1000) % 60;
    }

    public static int millisToMinutes(long millis) {
        return (int) ((millis / MILLIS_MINUTE) % 60);
    }

    public static int millisToHours(long millis) {
        return (int) ((millis / MILLIS_HOUR) % 24);
    }

    public static long parseServerTimes(String dateTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        long timestamp;
        try {
            // A trailing "Z" becomes "+0000" because the Z pattern letter parses numeric offsets,
            // not the letter Z. Any parse failure is logged and returns 0.
            Date date = simpleDateFormat.parse(dateTimeString.replaceAll("Z$", "+0000"));
            timestamp = date.getTime();
        } catch (ParseException e) {
            timestamp = 0;
            LogUtils.LOGD("sync", "ERROR parsing datetimes!! \n" + e.getMessage());
        }

        return timestamp;
    }

    public static long getYesterday(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Subtracts one calendar day, keeping the time of day.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Weekdays use Calendar numbering 1 to 7 and wrap, so 1 gives 7 and, in getNextDayOfWeek, 7
     * gives 1.
     */
    public static int getPreviousDayOfWeek(int day) {
        if (day == 1)
            return 7;
        return day - 1;
    }

    public static int getNextDayOfWeek(int day) {
        if (day == 7)
            return 1;
        return day + 1;
    }
}
