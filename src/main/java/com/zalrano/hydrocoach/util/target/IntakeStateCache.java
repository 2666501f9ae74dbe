/*
 * Holds one IntakeState per day in a process-wide map keyed by the start of the schedule's day in
 * millis. load builds and stores a state on a miss, and the two getters just delegate to it.
 * refresh removes the day's entry, so the next load queries the provider again.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;

/**
 * The daily targets already worked out, by day; refresh() drops a day whose target changed.
 */
public class IntakeStateCache {

    private static final IntakeStateCache INSTANCE = new IntakeStateCache();

    /**
     * Reads and writes made through load and refresh are synchronized on the single instance.
     */
    public SimpleArrayMap<Long, IntakeState> cache = new SimpleArrayMap<Long, IntakeState>();

    public static IntakeStateCache getInstance() {
        return INSTANCE;
    }

    public static IntakeStateCache get() {
        return INSTANCE;
    }

    public synchronized IntakeState load(Context context, DaySchedule schedule) {
        long day = schedule.getDay().getMillis();
        IntakeState state = cache.get(day);
        if (state == null) {
            state = new IntakeState(context, schedule);
            cache.put(day, state);
        }
        return state;
    }

    public IntakeState getState(Context context, DaySchedule schedule) {
        return load(context, schedule);
    }

    public IntakeState getTarget(Context context, DaySchedule schedule) {
        return load(context, schedule);
    }

    public synchronized void refresh(DaySchedule schedule) {
        cache.remove(schedule.getDay().getMillis());
    }
}
