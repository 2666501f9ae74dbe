package reminder2;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Days are indexed with 1999 as today. For example, i = 1996 goes 1999 − 1996 = 3 days back from now.
 * Values above 1999 use tomorrow.
 */
public abstract class ReminderWindows {
  public static ReminderWindow findWindow(ReminderSettings settings, int i) {
    if (i == 1999) {
      return findTodayWindow(settings);
    } else if (i < 1999) {
      DateTime dateTimeFromDaysago = new DateTime().minusDays(1999 - i);

      ReminderWindow window = createWindow(settings, dateTimeFromDaysago);
      Interval dRange = window.nextWindow;
      if (dRange.contains(dateTimeFromDaysago) && dRange.contains(dateTimeFromDaysago.plusDays(1))) {
        return createWindow(settings, dateTimeFromDaysago.minusDays(1));
      } else if (dRange.contains(dateTimeFromDaysago)) {
        return window;
      } else {
        return createWindow(settings, dateTimeFromDaysago.minusDays(1));
      }
    } else {
      DateTime dateTimeYesterday = new DateTime().plusDays(1);
      return createWindow(settings, dateTimeYesterday);
    }
  }

  public static ReminderWindow findTodayWindow(ReminderSettings settings) {
    return findCurrentWindow(settings, new DateTime());
  }

  public static ReminderWindow findTodayWindowAlt(ReminderSettings settings) {
    return findCurrentWindow(settings, new DateTime());
  }

  public static ReminderWindow findCurrentWindow(ReminderSettings settings, DateTime dateTime) {
    ReminderWindow window = createWindow(settings, dateTime);
    Interval dRange = window.nextWindow;

    // Falls back to the day before when there is no next window or the window does not contain the time.
    if (dRange == null || !dRange.contains(dateTime)) {
      return createWindow(settings, dateTime.minusDays(1));
    } else {
      return window;
    }
  }

  /**
   * The window of the day that starts at the day start of dateTimeToday. (The per-day cache of the
   * merged Dispatcher2, kind 0, stays out with that class; a window is cheap to build, so each
   * lookup builds it.)
   */
  public static ReminderWindow createWindow(ReminderSettings settings, DateTime dateTimeToday) {
    return new ReminderWindow(settings, dateTimeToday.withTimeAtStartOfDay());
  }

  /**
   * Maps a window back to the same index. For example, 3.5 days since startOfToday truncates to 3
   * and gives 1996. The result never goes below 0, and 2000 is returned when neither check holds.
   */
  public static int getPriority(ReminderWindow window) {
    if (window.nextWindow.containsNow()) {
      return 1999;
    } else if (window.nextWindow.isBeforeNow()) {
      DateTime dateTimeToday = new DateTime();
      return Math.max(0, 1999 - (int) (new Duration(window.startOfToday, dateTimeToday).getMillis() / 86400000));
    } else {
      return 2000;
    }
  }
}
