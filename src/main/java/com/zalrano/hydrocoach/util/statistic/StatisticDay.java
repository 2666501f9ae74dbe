/*
 * Per-day record of intake, target, color and DiaryDay, fixed at construction; StatisticData uses
 * the DiaryDay to leave future days' targets out of its sums.
 */
package com.zalrano.hydrocoach.util.statistic;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

public class StatisticDay {

    private int sumIntake;
    private DiaryDay diaryDay;
    private int dailyTarget;
    private int targetColor;

    /**
     * The parameter order is intake, target, day, color, which differs from the order in which the
     * fields are declared.
     */
    public StatisticDay(int sumIntake, int dailyTarget, DiaryDay diaryDay, int targetColor) {
        this.sumIntake = sumIntake;
        this.dailyTarget = dailyTarget;
        this.diaryDay = diaryDay;
        this.targetColor = targetColor;
    }

    public int getSumIntake() {
        return sumIntake;
    }

    public int getDailyTarget() {
        return dailyTarget;
    }

    public DiaryDay getDiaryDay() {
        return diaryDay;
    }

    public int getTargetColor() {
        return targetColor;
    }
}
