/*
 * Counts occurrences per weekday in seven fields, keyed by the java.util.Calendar constants SUNDAY
 * through SATURDAY (values 1 to 7).
 */
package com.zalrano.hydrocoach.util.statistic;

import java.util.Calendar;

public class DayOfWeekCount
{
    public int sundayCount = 0;
    public int mondayCount = 0;
    public int tuesdayCount = 0;
    public int wednesdayCount = 0;
    public int thursdayCount = 0;
    public int fridayCount = 0;
    public int saturdayCount = 0;

    /**
     * Any value outside the seven Calendar constants matches no case and is silently ignored; for
     * example, two calls with Calendar.MONDAY raise mondayCount from 0 to 2.
     */
    public void incrementCount(int dayOfWeek)
    {
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                sundayCount++;
                break;
            case Calendar.MONDAY:
                mondayCount++;
                break;
            case Calendar.TUESDAY:
                tuesdayCount++;
                break;
            case Calendar.WEDNESDAY:
                wednesdayCount++;
                break;
            case Calendar.THURSDAY:
                thursdayCount++;
                break;
            case Calendar.FRIDAY:
                fridayCount++;
                break;
            case Calendar.SATURDAY:
                saturdayCount++;
                break;
        }
    }

    /**
     * Reads the same field that incrementCount updates for that constant, so Calendar.MONDAY
     * returns 2 after the two increments above.
     */
    public int getCount(int dayOfWeek)
    {
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                return sundayCount;
            case Calendar.MONDAY:
                return mondayCount;
            case Calendar.TUESDAY:
                return tuesdayCount;
            case Calendar.WEDNESDAY:
                return wednesdayCount;
            case Calendar.THURSDAY:
                return thursdayCount;
            case Calendar.FRIDAY:
                return fridayCount;
            case Calendar.SATURDAY:
                return saturdayCount;
        }
        // Reached only for values outside the seven constants, such as -1, which read as a count
        // of zero.
        return 0;
    }
}
