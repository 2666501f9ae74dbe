/*
 * Delegates to TargetAmountCalculator.updateTargetAmounts, which calls saveWeight and so
 * HydrationUtils.setWeight, keyed by the start of the schedule's day. The context, schedule and
 * weight are the only arguments it forwards.
 */
package com.zalrano.hydrocoach.util.weight;

import android.content.Context;

import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;

/**
 * The weight the first-use profile step enters: stored from the day on, so the day's target follows it.
 */
public class WeightCalculator {

    public static void calculate(Context context, DaySchedule schedule, int weight, boolean isStatic, boolean useMetric,
                                 long birthDate, boolean lifestyleIsStatic, long lifestyleAmount, boolean weatherIsStatic,
                                 long weatherAmount) {
        TargetAmountCalculator.updateTargetAmounts(context, schedule, weight);
    }
}
