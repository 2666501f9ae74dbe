/*
 * Wraps a ReminderWindow, exposing its startOfToday as the day and whether its nextWindow span has
 * no length. The window is a public final field that both methods read on every call.
 */
package com.zalrano.hydrocoach.share.utils.data;

import org.joda.time.DateTime;

import reminder2.ReminderWindow;

/**
 * A day of the user as the app reckons it: the day of a reminder window (reminder2.ReminderWindow), which lasts
 * until the window ends.
 */
public final class DataSource {

    public final ReminderWindow window;

    public DataSource(ReminderWindow window) {
        this.window = window;
    }

    /** The start of the day. */
    public DateTime getDay() {
        return window.startOfToday;
    }

    /** The day's span is empty, so no day label goes with it (the app's profile page labels every other day). */
    public boolean isLoaded() {
        return window.nextWindow.toDurationMillis() <= 0;
    }
}
