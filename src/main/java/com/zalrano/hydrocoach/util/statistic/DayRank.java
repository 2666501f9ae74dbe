/*
 * Public-field record of one weekday's average and total intake, success level and progress.
 */
package com.zalrano.hydrocoach.util.statistic;

public class DayRank
{
    public DayRank()
    {
        averageIntake = 0;
        sumIntake = 0;
        // -1 matches no Calendar weekday constant.
        dayOfWeek = -1;
        successLevel = 10;
        progress = 0;
    }

    public int averageIntake;
    public int sumIntake;
    public int dayOfWeek;
    public int successLevel;
    public int progress;
}
