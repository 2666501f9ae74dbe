/*
 * Plans a day's drinking for the watch. splitIntoIntervals cuts the target into timed portions,
 * requiredRate gives the part due at the current clock time, and statusForIntervals compares the
 * amount drunk with that, using the first portion's size as its tolerance. reminderIntervalFor
 * reaches the same three status levels from a percentOf result, and each status picks a colour,
 * which mascotBitmap also uses for its square. The log helpers only forward to android.util.Log,
 * and no method keeps state.
 */
package com.zalrano.hydrocoach.share.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;

import java.util.ArrayList;

/**
 * The watch's hydration maths: the day's target split into cup-sized intervals over the reminder window, the
 * amount due by now, and the status (0 on track, 1 behind, 2 far behind) with its colour.
 */
public class HydrationCalculator {

    public static final int STATUS_ON_TRACK = 0;
    public static final int STATUS_BEHIND = 1;
    public static final int STATUS_FAR_BEHIND = 2;

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void logException(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /**
     * One interval per cup (the last one takes the rest), spread evenly over the window: 2000 with 250 cups gives
     * eight intervals of 250.
     */
    public static ArrayList<Interval> splitIntoIntervals(int dailyTarget, int cupAmount, long windowStart, long windowEnd) {
        ArrayList<Interval> intervals = new ArrayList<>();
        if (dailyTarget <= 0)
            return intervals;
        // Without a positive cup size the whole target becomes a single interval.
        int cup = cupAmount > 0 ? cupAmount : dailyTarget;
        // This is ceiling division: 2100 with 250 cups gives (2100 + 249) / 250 = 9 intervals, and
        // the last holds 2100 - 8 × 250 = 100.
        int count = (dailyTarget + cup - 1) / cup;
        // If the window's end lies before its start, the length is clamped to zero, so every
        // interval then starts and ends at windowStart.
        long length = Math.max(0, windowEnd - windowStart);
        for (int i = 0; i < count; i++) {
            int amount = i == count - 1 ? dailyTarget - cup * (count - 1) : cup;
            // Each boundary is computed from the window start rather than by adding lengths, so
            // consecutive intervals meet exactly and the last one ends at windowEnd despite
            // integer rounding.
            intervals.add(new Interval(amount, windowStart + length * i / count, windowStart + length * (i + 1) / count));
        }
        return intervals;
    }

    /**
     * The part of the target due by now: none before the window, all of it after, in proportion inside.
     */
    public static int requiredRate(int dailyTarget, long windowStart, long windowEnd) {
        long now = System.currentTimeMillis();
        if (now <= windowStart)
            return 0;
        if (now >= windowEnd || windowEnd <= windowStart)
            return dailyTarget;
        // The product is a long, so it cannot overflow an int. A target of 2000 over an 8:00 to
        // 20:00 window at 14:00 gives 2000 × 6 h / 12 h = 1000.
        return (int) (dailyTarget * (now - windowStart) / (windowEnd - windowStart));
    }

    public static int percentOf(int amount, int target) {
        if (target <= 0)
            return amount > 0 ? 100 : 0;
        // The division truncates, so 1499 of 2000 gives 74.
        return amount * 100 / target;
    }

    /**
     * On track when the amount due is reached, behind when at most one interval's amount is missing, else far
     * behind.
     */
    public static int statusForIntervals(ArrayList<Interval> intervals, int consumed, int due) {
        if (consumed >= due)
            return STATUS_ON_TRACK;
        // An empty list gives a tolerance of zero, so any shortfall counts as far behind. With
        // 250-sized intervals and 1000 due, 800 drunk is behind and 700 is far behind.
        int step = intervals.isEmpty() ? 0 : intervals.get(0).getAmount();
        return due - consumed <= step ? STATUS_BEHIND : STATUS_FAR_BEHIND;
    }

    /**
     * Returns a status constant, not a duration: 100 percent or more is on track, 50 to 99 is
     * behind, and anything lower is far behind.
     */
    public static int reminderIntervalFor(int percent) {
        if (percent >= 100)
            return STATUS_ON_TRACK;
        return percent >= 50 ? STATUS_BEHIND : STATUS_FAR_BEHIND;
    }

    public static int colorForStatus(Context context, int status) {
        switch (status) {
            case STATUS_ON_TRACK:
                return context.getResources().getColor(R.color.basic_blue);
            case STATUS_BEHIND:
                return context.getResources().getColor(R.color.watch_status_behind);
            default:
                return context.getResources().getColor(R.color.watch_status_far_behind);
        }
    }

    /**
     * The notification's background on the watch: a plain square in the reminder level's colour.
     */
    public static Bitmap mascotBitmap(Context context, int reminderLevel) {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The clamp maps a negative level to the on-track colour; without it, a negative level
        // would fall to the switch's far-behind default.
        new Canvas(bitmap).drawColor(colorForStatus(context, Math.max(0, Math.min(2, reminderLevel))));
        return bitmap;
    }
}
