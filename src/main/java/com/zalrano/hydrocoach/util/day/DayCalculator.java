/*
 * Works out which day a moment belongs to by handing reminder settings to ReminderWindows and
 * wrapping the window found in a DataSource. All methods except fromSettings read the settings
 * from the AnalyticsLogger singleton at call time, so their results follow whatever settings it
 * holds at that moment.
 */
package com.zalrano.hydrocoach.util.day;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.utils.data.DataSource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.reminder.AnalyticsLogger;
import reminder2.ReminderWindows;

/**
 * The days of the signed-in user as the app reckons them: a day lasts until its reminder window
 * ends (a window that runs past midnight keeps its day until its end).
 */
public class DayCalculator {
    private final UserProfile profile;

    private DayCalculator(UserProfile profile) {
        this.profile = profile;
    }

    public static DayCalculator from(UserProfile profile) {
        return new DayCalculator(profile);
    }

    /** The start of today, the day of the reminder window in force. */
    public DateTime getToday() {
        // The shared settings are read on every call, so two calls on either side of a settings
        // change can give different days.
        return ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings()).startOfToday;
    }

    /** Today (see getToday) as yyyy-MM-dd. */
    public String toDateString() {
        return getToday().toString("yyyy-MM-dd");
    }

    /** Today, the day of the reminder window in force at the present time of the zone. */
    public static DataSource getCurrentDay(DateTimeZone zone) {
        return new DataSource(ReminderWindows.findCurrentWindow(AnalyticsLogger.getInstance().getReminderSettings(), DateTime.now(zone)));
    }

    /** The day of the date (its reminder window). */
    public static DataSource getDayForDate(DateTime date, DateTimeZone zone) {
        // The date is moved into the zone first, so the same instant can fall on different days in
        // different zones.
        return new DataSource(ReminderWindows.createWindow(AnalyticsLogger.getInstance().getReminderSettings(), date.withZone(zone)));
    }

    /** Today with the given reminder settings. */
    public static DataSource fromSettings(ReminderSettings settings) {
        // Unlike the others, this ignores the shared settings and uses the ones passed in.
        return new DataSource(ReminderWindows.findTodayWindowAlt(settings));
    }
}
