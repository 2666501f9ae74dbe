/*
 * Accumulates a period of StatisticDay entries. Each day's intake always goes into sumIntake, but
 * its target and the day count are added only when its DiaryDay is not in the future, so targets
 * cover elapsed days only. Average intake, average balance, success level and target color are not
 * computed here; callers set them.
 */
package com.zalrano.hydrocoach.util.statistic;

import java.util.ArrayList;
import java.util.List;

public class StatisticData {

    private List<StatisticDay> statisticDays;
    private int sumIntake;
    private int sumTarget;
    private int daysCount;
    private int averageIntake;
    private int averageBalance;
    private int successLevel;
    private int targetColor;

    public StatisticData() {
        statisticDays = new ArrayList<>();
        sumIntake = 0;
        sumTarget = 0;
        daysCount = 0;
        averageIntake = 0;
        averageBalance = 0;
        // These defaults stand until a caller sets them: success level 30 and target color
        // 0xFFFFFFFF, which is opaque white as an ARGB int.
        successLevel = 30;
        targetColor = 0xFFFFFFFF;
    }

    public void addStatisticDay(StatisticDay statisticDay) {
        statisticDays.add(statisticDay);
        sumIntake += statisticDay.getSumIntake();
        if (!statisticDay.getDiaryDay().isFuture()) {
            sumTarget += statisticDay.getDailyTarget();
            daysCount += 1;
        }
    }

    public void setAverageIntake(int averageIntake) {
        this.averageIntake = averageIntake;
    }

    public int getAverageIntake() {
        return averageIntake;
    }

    public void setAverageBalance(int averageBalance) {
        this.averageBalance = averageBalance;
    }

    public int getAverageBalance() {
        return averageBalance;
    }

    public void setSuccessLevel(int successLevel) {
        this.successLevel = successLevel;
    }

    public int getSuccessLevel() {
        return successLevel;
    }

    public void setTargetColor(int targetColor) {
        this.targetColor = targetColor;
    }

    public int getTargetColor() {
        return targetColor;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public int getSumIntake() {
        return sumIntake;
    }

    public int getSumTarget() {
        return sumTarget;
    }

    /**
     * Returns the backing list itself, so adding days through it leaves the sums and day count
     * unchanged.
     */
    public List<StatisticDay> getStatisticDays() {
        return statisticDays;
    }
}
