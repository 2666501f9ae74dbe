/*
 * Fallback values: the daily goal and cup size chosen by whether the unit type is metric, and the
 * reminder window bounds on the same day as a given time.
 */
package com.zalrano.hydrocoach.share.sync;

import org.joda.time.DateTime;

/**
 * Values used until the phone has sent the account's own: the daily goal and cup size per unit type and the
 * reminder window 8:00 to 20:00.
 */
public class Defaults {

    public static int defaultDailyGoal(int unitTypeId) {
        // Metric gets 2000, and every other unit type gets 68.
        return unitTypeId == Units.METRIC ? 2000 : 68;
    }

    public static int defaultCupSize(int unitTypeId) {
        return unitTypeId == Units.METRIC ? 250 : 8;
    }

    public static long plusEightHours(long time) {
        return plusEightHours(new DateTime(time)).getMillis();
    }

    public static long plusTwentyHours(long time) {
        return plusTwentyHours(new DateTime(time)).getMillis();
    }

    public static DateTime plusEightHours(DateTime day) {
        // Counts from the start of the day, so the time of day passed in is dropped: any time on a
        // day gives 8:00 on that day.
        return day.withTimeAtStartOfDay().plusHours(8);
    }

    public static DateTime plusTwentyHours(DateTime day) {
        return day.withTimeAtStartOfDay().plusHours(20);
    }
}
