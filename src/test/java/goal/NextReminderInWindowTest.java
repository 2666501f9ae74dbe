/*
 * Checks the time GoalCalculator.nextReminderTime picks in interval mode. calculatorFor builds
 * user data whose reminder settings use one window on all seven weekday keys and a two-hour
 * interval, runs calculate once with no drinks, and returns the calculator. The tests then derive
 * their expectations from its now, window and day bounds, since the real clock decides which case
 * applies.
 */
package goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.model.ReminderMode;
import dates.DateKeys;

/**
 * The time the next reminder alarm is set to (GoalCalculator.nextReminderTime, which the periphery
 * update hands to HydroCoachUtils.scheduleDrinkReminder): in interval mode the next whole interval counted from the window's start,
 * inside the day's window, else the start of the next day's window; a window past midnight (overnight)
 * keeps its reminders after midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class NextReminderInWindowTest {
    private static final long HOUR = 3600000L;
    private static final long INTERVAL = 2 * HOUR;
    /**
     * 2000 ml in micro-millilitres; with nothing drunk the goal stays unmet, so reminders are
     * still due (the overnight test asserts isDone false).
     */
    private static final long GOAL = 2_000_000_000L;

    private static GoalCalculator calculatorFor(int startMillisOfDay, int endMillisOfDay) {
        HashMap<String, DailyReminderTime> times = new HashMap<>();
        // Joda weekday numbers 1 (Monday) to 7 (Sunday), so the window applies whatever day now
        // falls on.
        for (int day = 1; day <= 7; day++) {
            times.put(DateKeys.dayOfWeekKey(day), new DailyReminderTime(day, startMillisOfDay, endMillisOfDay));
        }
        ReminderSettings settings = new ReminderSettings();
        settings.setRemindingTimes(times);
        settings.setReminderTypeId(ReminderMode.INTERVAL.value);
        settings.setIntervalMillis(INTERVAL);
        UserData data = new UserData();
        data.setReminder(settings);
        GoalCalculator calculator = new GoalCalculator();
        assertTrue(calculator.calculate(data, new HashMap(), GOAL, 0L));
        return calculator;
    }

    @Test
    public void nextReminderOnTheIntervalGridOfTheDayWindow() {
        GoalCalculator calculator = calculatorFor(8 * (int) HOUR, 22 * (int) HOUR);
        // Using the calculator's own now keeps the expectation on the same instant that calculate
        // used.
        long now = calculator.now.getMillis();
        long next = calculator.nextReminderTime;
        DateTime start = calculator.now.withMillisOfDay(8 * (int) HOUR);
        DateTime end = calculator.now.withMillisOfDay(22 * (int) HOUR);
        long tomorrow = start.plusDays(1).getMillis();
        assertTrue(next > now);
        if (now < start.getMillis()) {
            assertEquals(start.getMillis(), next);
        } else if (now >= end.getMillis()) {
            assertEquals(tomorrow, next);
        } else {
            // inside the window: the next whole 2 hours after 08:00, or 08:00 of the next day once
            // that would be past 22:00
            long onGrid = start.getMillis() + ((now - start.getMillis()) / INTERVAL + 1) * INTERVAL;
            // Example: at 11:30 one whole interval has passed since 08:00, so the next is 08:00 +
            // 2 × 2 h = 12:00; at 21:30 it is 08:00 + 7 × 2 h = 22:00, equal to the end and so
            // kept.
            assertEquals(onGrid <= end.getMillis() ? onGrid : tomorrow, next);
        }
    }

    @Test
    public void overnightWindowKeepsItsRemindersAfterMidnight() {
        // a window of 23 h 55 min that began an hour ago (a minute ago just after 01:00) and so runs
        // past midnight
        long day = 24 * HOUR;
        long minute = 60000L;
        int nowOfDay = new DateTime().getMillisOfDay();
        // Example: at 14:30 the start is 13:30 and the end is 13:25 the next day; before 01:00 the
        // start falls on the previous evening.
        long start = (nowOfDay - HOUR + day) % day;
        // Between 01:00 and 01:05 the start would lie in the first five minutes, which puts the
        // end before midnight of the same day; moving the start to a minute ago keeps the window
        // overnight.
        if (start <= 5 * minute) start = nowOfDay - minute;
        int startOfDay = (int) start;
        int endOfDay = (int) ((start + day - 5 * minute) % day);
        GoalCalculator calculator = calculatorFor(startOfDay, endOfDay);

        assertNotNull(calculator.reminderWindow.window);
        DateTime windowStart = calculator.reminderWindow.windowStart;
        DateTime windowEnd = calculator.reminderWindow.windowEnd;
        // Start and end on different calendar days show that the window crosses midnight.
        assertNotEquals(windowStart.withTimeAtStartOfDay(), windowEnd.withTimeAtStartOfDay());
        assertTrue(windowStart.getMillis() <= calculator.now.getMillis() && calculator.now.getMillis() < windowEnd.getMillis());
        // The calculator's day bounds are the window's bounds, not calendar midnights.
        assertEquals(windowStart.getMillis(), calculator.dayStart);
        assertEquals(windowEnd.getMillis(), calculator.dayEnd);

        long next = calculator.nextReminderTime;
        assertFalse(calculator.isDone);
        // The next reminder lies within one interval of now, on the two-hour grid counted from
        // windowStart, and not past windowEnd.
        assertTrue(next > calculator.now.getMillis() && next - calculator.now.getMillis() <= INTERVAL);
        assertEquals(0L, (next - windowStart.getMillis()) % INTERVAL);
        assertTrue(next <= windowEnd.getMillis());
    }
}
