/*
 * Parses "HH:mm" text onto a given Joda day; any text that is not a valid time gives null instead
 * of throwing.
 */
package com.zalrano.hydrocoach.share.sync;

import org.joda.time.DateTime;

public class TimeParser {

    /**
     * Sets the time "HH:mm" on the given day. Returns null when the text is missing or no time (e.g. "-99", the
     * phone's mark for a day without reminder window).
     */
    public static DateTime applyTimeString(DateTime day, String time) {
        if (time == null)
            return null;
        // Single digits pass, so "8:5" gives 08:05. "8:30:00" splits into three parts and "-99"
        // into one, so both are rejected.
        String[] parts = time.trim().split(":");
        if (parts.length != 2)
            return null;
        try {
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59)
                return null;
            return day.withTime(hours, minutes, 0, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
