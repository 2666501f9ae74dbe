/*
 * Builds reminder settings with the same overnight window on every weekday key. It then asks
 * findCurrentWindow about two times on 6 March: one inside the window that began the evening
 * before, and one after that window has closed. It checks which day each is counted on.
 */
package reminder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import dates.DateKeys;

/** A drink after midnight inside a window that ends after midnight belongs to the window's start day. */
@RunWith(RobolectricTestRunner.class)
public class ReminderWindowsTest {

    @Test
    public void afterMidnightInsideAnOvernightWindowBelongsToThePreviousDay() {
        // every day 18:00 to 02:00
        HashMap<String, DailyReminderTime> times = new HashMap<>();
        for (int day = 1; day <= 7; day++) {
            DailyReminderTime time = DailyReminderTime.buildDefault(day);
            time.setStartMillisOfDay(18 * 3600000);
            // An end earlier than the start is read as falling on the next day, as the expected
            // windowEnd below shows.
            time.setEndMillisOfDay(2 * 3600000);
            times.put(DateKeys.dayOfWeekKey(day), time);
        }
        ReminderSettings settings = new ReminderSettings();
        settings.setRemindingTimes(times);

        DateTime drinkAt = new DateTime(2024, 3, 6, 1, 30);
        ReminderWindow window = ReminderWindows.findCurrentWindow(settings, drinkAt);
        // 01:30 on the 6th lies between 18:00 on the 5th and 02:00 on the 6th, so its day starts
        // at midnight on the 5th.
        assertEquals(new DateTime(2024, 3, 5, 0, 0), window.startOfToday);
        assertEquals(new DateTime(2024, 3, 5, 18, 0), window.windowStart);
        assertEquals(new DateTime(2024, 3, 6, 2, 0), window.windowEnd);
        assertTrue(window.containsMillis(drinkAt.getMillis()));

        // after the window has ended the time belongs to its own day
        DateTime laterAt = new DateTime(2024, 3, 6, 3, 0);
        assertEquals(new DateTime(2024, 3, 6, 0, 0), ReminderWindows.findCurrentWindow(settings, laterAt).startOfToday);
    }
}
