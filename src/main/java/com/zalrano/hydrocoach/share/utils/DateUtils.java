/*
 * Day arithmetic in the device time zone: daysBetween and startOfDay defer to ValueUtils, endOfDay
 * uses Joda, and convertWeight only multiplies by 1000.
 */
package com.zalrano.hydrocoach.share.utils;

import org.joda.time.DateTime;

import util.ValueUtils;

/**
 * Day helpers of the shared code (device time zone).
 */
public class DateUtils {

    /** The number of calendar days the range touches, both ends included. */
    public static int daysBetween(long startMillis, long endMillis) {
        return ValueUtils.daysBetween(startMillis, endMillis);
    }

    /** The first millisecond of the day the time falls on. */
    public static long startOfDay(long millis) {
        return ValueUtils.startOfDay(millis);
    }

    /** The last millisecond of the day the time falls on. */
    public static long endOfDay(long millis) {
        // Stepping to the next midnight, rather than adding 24 hours, keeps 23-hour and 25-hour
        // daylight saving days correct; the result is 23:59:59.999.
        return new DateTime(millis).withTimeAtStartOfDay().plusDays(1).getMillis() - 1;
    }

    /** A body weight in kg as the weights are kept: grams. */
    public static int convertWeight(int kilograms) {
        return kilograms * 1000;
    }
}
