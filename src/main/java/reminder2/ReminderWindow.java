/*
 * Computes, for one calendar day and the reminder settings, that day's reminder interval and a
 * wider day interval, nextWindow. The window comes from the day's start and end millis-of-day, and
 * the end rolls into the next day when it is earlier than the start. nextWindow starts where the
 * previous day's window ends if that point falls after midnight, else at midnight. It ends at the
 * later of the day's last millisecond and the window end. The query methods test times against
 * window, and a missing window contains nothing.
 */
package reminder2;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

import util.ValueUtils;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public final class ReminderWindow {
    public final DateTime nextWindowStartCandidate;
    public final DateTime startOfToday;
    public final DateTime windowEnd;
    public final DateTime windowStart;

    public final DateTime nextEnd;
    public final DateTime nextStart;
    public final Interval nextWindow;
    public final Interval window;

    public ReminderWindow(ReminderSettings rs, DateTime dateTime) {
        DailyReminderTime todayTimes = ReminderSettings.getRemindingTimeOfDaySafely(rs, dateTime);
        // nextTimes holds the settings for the day before dateTime.
        DailyReminderTime nextTimes = ReminderSettings.getRemindingTimeOfDaySafely(rs, dateTime.minusDays(1));
        int todayReminderStartMillis = DailyReminderTime.getStartMillisOfDayOrDefault(todayTimes);
        int todayReminderEndMillis = DailyReminderTime.getEndMillisOfDayOrDefault(todayTimes);
        int nextReminderStartMillis = DailyReminderTime.getStartMillisOfDayOrDefault(nextTimes);
        int nextReminderEndMillis = DailyReminderTime.getEndMillisOfDayOrDefault(nextTimes);

        this.startOfToday = dateTime.withTimeAtStartOfDay();

        // A negative millis value, or a start equal to the end, leaves the day without a window,
        // and all three window fields are null.
        if (todayReminderStartMillis >= 0 && todayReminderEndMillis >= 0 && todayReminderStartMillis != todayReminderEndMillis) {
            this.windowStart = ValueUtils.atMillisOfDay(new DateTime(this.startOfToday), todayReminderStartMillis);

            // a start after the end means the window runs past midnight
            if (todayReminderStartMillis > todayReminderEndMillis) {
                this.windowEnd = ValueUtils.atMillisOfDay(new DateTime(this.startOfToday).plusDays(1), todayReminderEndMillis);
            } else {
                this.windowEnd = ValueUtils.atMillisOfDay(new DateTime(this.startOfToday), todayReminderEndMillis);
            }
            this.window = new Interval(this.windowStart, this.windowEnd);

        } else {

            this.windowStart = null;
            this.windowEnd = null;
            this.window = null;
        }

        if (nextReminderStartMillis >= 0 && nextReminderEndMillis >= 0 && nextReminderStartMillis != nextReminderEndMillis) {
            if (nextReminderStartMillis > nextReminderEndMillis) {
                // Example: a previous-day window from 22:00 to 02:00 gives today 02:00, so
                // nextStart becomes 02:00. A previous-day window that does not cross midnight ends
                // on the previous day, before today's midnight, so nextStart falls back to
                // midnight.
                this.nextWindowStartCandidate = ValueUtils.atMillisOfDay(new DateTime(this.startOfToday), nextReminderEndMillis);
            } else {
                this.nextWindowStartCandidate = ValueUtils.atMillisOfDay(new DateTime(this.startOfToday).minusDays(1), nextReminderEndMillis);
            }
        } else {
            this.nextWindowStartCandidate = null;
        }

        DateTime dayStart = new DateTime(this.startOfToday).withTimeAtStartOfDay();
        if (this.nextWindowStartCandidate != null && this.nextWindowStartCandidate.isAfter(dayStart)) {
            this.nextStart = new DateTime(this.nextWindowStartCandidate);
        } else {
            this.nextStart = dayStart;
        }

        DateTime dateTimeEndOfDay = new DateTime(this.startOfToday).millisOfDay().withMaximumValue();
        DateTime dateTimeEnd = dateTimeEndOfDay;

        // With today's window from 22:00 to 02:00, windowEnd is tomorrow 02:00, which is later
        // than today's last millisecond, so nextEnd extends to it.
        if (this.windowEnd != null && this.windowEnd.isAfter(dateTimeEndOfDay)) {
            dateTimeEnd = new DateTime(this.windowEnd);
        }
        this.nextEnd = dateTimeEnd;

        this.nextWindow = new Interval(this.nextStart, this.nextEnd);
    }

    public DateTime getStartOrDefault() {
        if (this.windowStart == null) {
            // Without a window, a fixed millis-of-day on this day is returned instead.
            return ValueUtils.atMillisOfDay(new DateTime(this.startOfToday), 32400000);
        }
        return this.windowStart;
    }

    public boolean isNowInWindow() {
        // Uses the system clock; Joda's Interval.contains includes the start and excludes the end.
        return this.window != null && this.window.contains(System.currentTimeMillis());
    }

    public boolean containsMillis(long millis) {
        return this.window != null && this.window.contains(millis);
    }

    public boolean endsAfter(long millis) {
        // False without a window; true only when the window ends strictly after millis.
        return this.window != null && this.window.getEndMillis() > millis;
    }
}
