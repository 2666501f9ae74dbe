/*
 * Checks where the reminder job sets the next alarm. fireReminderAlarm runs the whole chain
 * (receiver, pending job, job service, idle) and returns the shadow AlarmManager. Each test signs
 * in with a fixed 08:00–22:00 window and reads the earliest alarm aimed at DrinkReminderReceiver
 * through ReminderTestData.reminderAlarm. The expected trigger time is worked out from the current
 * clock, so the test holds at any hour.
 */
package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zalrano.hydrocoach.services.ShowDrinkReminderJobService;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reminder alarm: when it fires, the receiver hands over to the reminder job, which sets the
 * next alarm. With a window of 08:00 to 22:00 and a 2-hour interval the next alarm is the next
 * whole 2 hours after 08:00 (or 08:00 of the next day); with reminders off no alarm is set.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkReminderSchedulingTest {
    /**
     * Window bounds as milliseconds of the day: 08:00 is 28,800,000 and 22:00 is 79,200,000.
     */
    private static final int EIGHT = 8 * 3600000;
    private static final int TWENTY_TWO = 22 * 3600000;
    /**
     * A long literal, so the interval is stored as a long like the other numbers written to the
     * database.
     */
    private static final long TWO_HOURS = 2 * 3600000L;

    /**
     * Shared by both tests. It asserts the receiver scheduled job 12468, runs that job with
     * parameters built from it, and idles so the alarm is set before the shadow is returned.
     */
    private ShadowAlarmManager fireReminderAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        new DrinkReminderReceiver().onReceive(app, new Intent("hydrocoach.action.SHOW_DRINK_NOTI"));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(12468);
        assertNotNull("the receiver schedules the reminder job", job);
        ShowDrinkReminderJobService service = Robolectric.setupService(ShowDrinkReminderJobService.class);
        service.onStartJob(ReminderTestData.paramsFor(job));
        ShadowLooper.idleMainLooper();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void nextAlarmOnTheIntervalGridOfTheWindow() {
        // Interval mode without pro; only the reminder switch differs between the two tests.
        ReminderTestData.signInWithReminder(true, EIGHT, TWENTY_TWO, 2, TWO_HOURS, false);
        ShadowAlarmManager alarms = fireReminderAlarm();

        DateTime now = new DateTime();
        long start = now.withMillisOfDay(EIGHT).getMillis();
        long end = now.withMillisOfDay(TWENTY_TWO).getMillis();
        long expected;
        // Before 08:00 the first alarm is the window's start today.
        if (now.getMillis() < start) {
            expected = start;
        } else {
            // Integer division gives how many whole intervals have passed since 08:00, and the +1
            // moves to the next one, strictly after now. For example, at 13:30 it gives 5.5 h / 2
            // h = 2, +1 = 3, so 14:00. At exactly 10:00 it gives 12:00, not 10:00.
            long next = start + ((now.getMillis() - start) / TWO_HOURS + 1) * TWO_HOURS;
            // A grid point equal to 22:00 still counts. At 22:30 the next point would be 24:00,
            // past the end, so the alarm moves to 08:00 of the next day.
            expected = next <= end ? next : now.plusDays(1).withMillisOfDay(EIGHT).getMillis();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = ReminderTestData.reminderAlarm(alarms);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Comparing ISO strings, not millis, makes a failure show both times readably in the local
        // zone.
        assertEquals(new DateTime(expected).toString(), new DateTime(alarm.getTriggerAtMs()).toString());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("hydrocoach.action.SHOW_DRINK_NOTI", fired.getAction());
        assertEquals(DrinkReminderReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void noAlarmWhenRemindersAreOff() {
        ReminderTestData.signInWithReminder(false, EIGHT, TWENTY_TWO, 2, TWO_HOURS, false);
        ShadowAlarmManager alarms = fireReminderAlarm();
        // With reminders off, the job sets no alarm for the receiver. The app's own re-engagement
        // alarm may still be present; reminderAlarm ignores it.
        assertNull(ReminderTestData.reminderAlarm(alarms));
    }
}
