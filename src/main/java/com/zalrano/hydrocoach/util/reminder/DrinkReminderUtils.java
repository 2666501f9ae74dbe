/*
 * Thin static wrappers over HydrationUtils and HydrationCalculator for one day's schedule.
 * getIntervals builds the plan; getRemainingAmount and getNextAmount sum that plan and subtract
 * the day's total intake, floored at zero.
 */
package com.zalrano.hydrocoach.util.reminder;

import android.content.Context;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;

import java.util.ArrayList;

/**
 * A day's drinking against its target for the reminders, the tiles and the export (v1-v3): intake, the plan of
 * one cup per interval over the reminder window, what is due now, and drink counts.
 */
public class DrinkReminderUtils {

    private static DiaryDay diaryDay(Context context, DaySchedule schedule) {
        // The diary day is chosen by the schedule's day in millis, so every intake sum follows the
        // schedule's day rather than today.
        return new DiaryDay(context, schedule.getDay().getMillis());
    }

    public static int getTotalIntake(Context context, DaySchedule schedule) {
        return HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay(context, schedule));
    }

    public static ArrayList<Interval> getIntervals(Context context, DaySchedule schedule) {
        // Splits the day's target amount, loaded from IntakeStateCache, into intervals using the
        // default cup size and the schedule's min and max values.
        return HydrationCalculator.splitIntoIntervals(IntakeStateCache.getInstance().load(context, schedule).amount,
                AppSettings.getInstance(context).getDefaultCupSize(), schedule.getMin().getValue(), schedule.getMax().getValue());
    }

    /** What is left of the plan's amount after today's drinks. */
    public static int getRemainingAmount(Context context, DaySchedule schedule, ArrayList<Interval> plan) {
        int planned = 0;
        for (Interval interval : plan) {
            planned += interval.getAmount();
        }
        // Four intervals of 250 plan 1000; with 600 drunk, 400 remain, and with 1200 drunk the
        // result is 0, not -200.
        return Math.max(0, planned - getTotalIntake(context, schedule));
    }

    /** What is due by now and not drunk yet. */
    public static int getNextAmount(Context context, DaySchedule schedule, ArrayList<Interval> plan) {
        int planned = 0;
        for (Interval interval : plan) {
            planned += interval.getAmount();
        }
        // The due amount comes from requiredRate over the whole plan and the schedule's bounds;
        // any intake above it gives 0.
        int due = HydrationCalculator.requiredRate(planned, schedule.getMin().getValue(), schedule.getMax().getValue());
        return Math.max(0, due - getTotalIntake(context, schedule));
    }

    /** The part of the daily target due by now. */
    public static int getTargetAmount(Context context, int dailyTarget) {
        return HydrationUtils.getCurrentExactTargetAmount(context, dailyTarget);
    }

    public static int getBalancePercent(int intake, int target) {
        return HydrationUtils.getBalanceOfDay(intake, target);
    }

    public static long getLastIntakeTime(Context context) {
        return HydrationUtils.getLastIntakeTime(context);
    }

    public static long getFirstIntakeTime(Context context) {
        return HydrationUtils.getFirstIntakeTime(context);
    }

    public static long getFirstDrinkTimestamp(Context context) {
        // Gives the same value as getFirstIntakeTime under another name.
        return getFirstIntakeTime(context);
    }

    public static int countIntakes(Context context, long from, long to) {
        return HydrationUtils.getIntakeCountBetween(context, from, to);
    }

    public static int countDrinks(Context context, long from, long to) {
        // Gives the same count as countIntakes, with both bounds passed through unchanged.
        return countIntakes(context, from, to);
    }

    public static int getReminderCount(int dailyTarget, int cupSize) {
        return HydrationUtils.getDefaultIntervalCountPerDay(dailyTarget, cupSize);
    }

    public static long getReminderIntervalMillis(Context context, int cupSize, int reminderCount, int dailyTarget) {
        return HydrationUtils.getDefaultIntervalTimeSpanOfToday(context, cupSize, reminderCount, dailyTarget);
    }
}
