/*
 * Holds one day's reminder window as Joda times and answers whether a timestamp belongs to that
 * day. The constructor sets the day to midnight and moves an end that precedes its start to the
 * following day. The getters then wrap the fixed start and end in new TimePoint or Range objects
 * on every call.
 */
package com.zalrano.hydrocoach.share.util.schedule;

import org.joda.time.DateTime;

/**
 * Today's reminder window. The window ends on the next day when its end time lies before its start. Drinks belong
 * to today from midnight until midnight, or until the window's end when that is later.
 */
public class DaySchedule {

    /** A point in time, in milliseconds. */
    public static class TimePoint {
        private final long value;

        TimePoint(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /** The reminder window; it is enabled when it has a length. */
    public static class Range {
        private final long start;
        private final long end;

        Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public boolean isEnabled() {
            return end > start;
        }
    }

    private final DateTime day;
    private final DateTime start;
    private final DateTime end;

    public DaySchedule(DateTime today, DateTime start, DateTime end, DateTime endTomorrow) {
        this.day = today.withTimeAtStartOfDay();
        this.start = start;
        // A start of 22:00 and an end of 06:00 give an end at 06:00 the next day. Equal times stay
        // as they are, which gives an empty, disabled range.
        this.end = end.isBefore(start) ? end.plusDays(1) : end;
    }

    public DateTime getDay() {
        return day;
    }

    public TimePoint getMin() {
        return new TimePoint(start.getMillis());
    }

    public TimePoint getMax() {
        return new TimePoint(end.getMillis());
    }

    public Range getRange() {
        return new Range(start.getMillis(), end.getMillis());
    }

    public boolean containsTime(long time) {
        // With a window ending at 02:00 the next day, a drink at 01:30 still counts as today; the
        // end bound itself is excluded.
        long dayEnd = Math.max(day.plusDays(1).getMillis(), end.getMillis());
        return time >= day.getMillis() && time < dayEnd;
    }
}
