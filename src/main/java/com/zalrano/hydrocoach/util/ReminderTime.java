/*
 * Holds a reminder window as two "HH:mm" strings plus weekdays; the getters split the strings at
 * the colon and parse the parts. start and end keep the constructor values. startTime and endTime
 * are public and can be reassigned, after which the two pairs differ.
 */
package com.zalrano.hydrocoach.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A reminder window of the settings screens: start and end as "HH:mm" and the weekdays (1 Monday to 7 Sunday)
 * that use it.
 */
public class ReminderTime {

    public String startTime;
    public String endTime;
    public final String start;
    public final String end;
    public List<Integer> days;

    public ReminderTime(String startTime, String endTime, ArrayList<Integer> days) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.start = startTime;
        this.end = endTime;
        this.days = days;
    }

    public int getStartHour() {
        // For "07:30" this gives 7, and getStartMinute gives 30. A string without a colon makes
        // the minute getters throw, and a non-number part makes any getter throw.
        return Integer.parseInt(startTime.split(":")[0]);
    }

    public int getStartMinute() {
        return Integer.parseInt(startTime.split(":")[1]);
    }

    public int getEndHour() {
        return Integer.parseInt(endTime.split(":")[0]);
    }

    public int getEndMinute() {
        return Integer.parseInt(endTime.split(":")[1]);
    }
}
