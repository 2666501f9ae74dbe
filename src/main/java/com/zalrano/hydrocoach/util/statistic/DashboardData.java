/*
 * Public-field holder for dashboard totals, daily average, balance color, daily target and
 * per-weekday ranks.
 */
package com.zalrano.hydrocoach.util.statistic;

import java.util.ArrayList;
import java.util.List;

public class DashboardData
{
    public DashboardData()
    {
        totalBalance = 0;
        totalIntake = 0;
        averageIntakePerDay = 0;
        totalBalanceColor = 0xFFFFFFFF;
        ranking = new ArrayList<DayRank>();
    }

    public int totalBalance;
    public int totalBalanceColor;
    public int totalIntake;
    public int averageIntakePerDay;
    /**
     * The constructor leaves this at Java's default of 0.
     */
    public int dailyTarget;
    public List<DayRank> ranking;
}
