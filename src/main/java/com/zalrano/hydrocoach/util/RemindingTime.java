/*
 * An immutable holder of a reminder window's times and days: the constructor stores them and the
 * getters return them as given, with no parsing or checks.
 */
package com.zalrano.hydrocoach.util;

import java.util.ArrayList;

/**
 * A reminder window, start and end as "HH:mm" ("-99" for none), and the weekdays (1 Monday to 7 Sunday) that use it.
 */
public class RemindingTime {

    private final String startTime;
    private final String endTime;
    private final ArrayList<Integer> days;

    public RemindingTime(String startTime, String endTime, ArrayList<Integer> days) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * The list passed to the constructor is the one returned, so changes to it show here.
     */
    public ArrayList<Integer> getDays() {
        return days;
    }
}
