package com.zalrano.hydrocoach.util.day;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import org.joda.time.DateTime;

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
        return ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings()).startOfToday;
    }
}
