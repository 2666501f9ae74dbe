package reminder2;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Days are indexed with 1999 as today. For example, i = 1996 applies L(1999 − 1996) = L(3) to now.
 * Values above 1999 use Q(1) on now.
 */
public abstract class ReminderWindows {
  public static ReminderWindow findWindow(ReminderSettings settings, int i) {
    if (i == 1999) {
      return findTodayWindow(settings);
    } else if (i < 1999) {
      DateTime dateTimeFromDaysago = new DateTime().L(1999 - i);

      ReminderWindow window = createWindow(settings, dateTimeFromDaysago);
      Interval dRange = window.nextWindow;
      if (dRange.b(dateTimeFromDaysago) && dRange.b(dateTimeFromDaysago.Q(1))) {
        return createWindow(settings, dateTimeFromDaysago.L(1));
      } else if (dRange.b(dateTimeFromDaysago)) {
        return window;
      } else {
        return createWindow(settings, dateTimeFromDaysago.L(1));
      }
    } else {
      DateTime dateTimeYesterday = new DateTime().Q(1);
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

    // Falls back to the L(1) day when there is no next window or the b check fails.
    if (dRange == null || !dRange.b(dateTime)) {
      return createWindow(settings, dateTime.L(1));
    } else {
      return window;
    }
  }

  /**
   * Every lookup goes through the shared per-day cache, so repeated calls for the same day reuse
   * one window while the settings are unchanged.
   */
  public static ReminderWindow createWindow(ReminderSettings settings, DateTime dateTimeToday) {
    Dispatcher2 mv = Dispatcher2.getInstance();
    return mv.windowFor(settings, dateTimeToday.Z());
  }

  /**
   * Maps a window back to the same index. For example, 3.5 days since startOfToday truncates to 3
   * and gives 1996. The result never goes below 0, and 2000 is returned when neither check holds.
   */
  public static int getPriority(ReminderWindow window) {
    if (window.nextWindow.c()) {
      return 1999;
    } else if (window.nextWindow.g()) {
      DateTime dateTimeToday = new DateTime();
      return Math.max(0, 1999 - (int) (new Duration(window.startOfToday, dateTimeToday).a() / 86400000));
    } else {
      return 2000;
    }
  }
}
