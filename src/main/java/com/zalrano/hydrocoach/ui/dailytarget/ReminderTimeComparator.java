/*
 * Comparator for reminder windows that compares start times as strings and falls back to end
 * times.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import com.zalrano.hydrocoach.util.ReminderTime;

import java.util.Comparator;

/**
 * Orders the reminder windows by their "HH:mm" start time, then by their end time.
 */
class ReminderTimeComparator implements Comparator<ReminderTime> {

    final RemindingTimesFragment fragment;

    ReminderTimeComparator(RemindingTimesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(ReminderTime a, ReminderTime b) {
        // Plain string order matches clock order for zero-padded "HH:mm" values, so "08:30" sorts
        // before "09:00". Windows with equal starts are ordered by their ends.
        int result = a.startTime.compareTo(b.startTime);
        return result != 0 ? result : a.endTime.compareTo(b.endTime);
    }
}
