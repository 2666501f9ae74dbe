/*
 * Simulates a clock change. The test signs in with a reminder, confirms no reminder alarm is set,
 * and delivers ACTION_TIME_CHANGED to DateTimeChangedReceiver. It then finds the job the receiver
 * scheduled and runs PeripheryUpdateAllJobService's onStartJob by hand. Finally it checks the
 * alarm manager and job scheduler: a future reminder alarm aimed at DrinkReminderReceiver, and a
 * pending periodic job for PeripheryUpdatePeriodicJobService.
 */
package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zalrano.hydrocoach.services.PeripheryUpdateAllJobService;
import com.zalrano.hydrocoach.services.PeripheryUpdatePeriodicJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * A clock change: the receiver schedules the update-all job, which sets the next reminder alarm
 * again and schedules the periodic refresh job.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeChangedRefreshTest {

    @Test
    public void timeChangeReschedulesReminderAndPeriodicRefresh() {
        // 8 * 3600000 and 22 * 3600000 are 8 and 22 hours in milliseconds, and 7200000L is 2
        // hours.
        ReminderTestData.signInWithReminder(true, 8 * 3600000, 22 * 3600000, 2, 7200000L, false);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm must be absent at first, so the alarm found later can only have been set by
        // the job.
        assertNull(ReminderTestData.reminderAlarm(alarms));
        new DateTimeChangedReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // These job ids must match the ones the app schedules with.
        JobInfo job = scheduler.getPendingJob(12471);
        assertNotNull("the receiver schedules the update-all job", job);
        assertEquals(PeripheryUpdateAllJobService.class.getName(), job.getService().getClassName());
        PeripheryUpdateAllJobService service = Robolectric.setupService(PeripheryUpdateAllJobService.class);
        // true means the job carries on after returning; idling lets that work finish before
        // anything is checked.
        assertTrue(service.onStartJob(ReminderTestData.paramsFor(job)));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = ReminderTestData.reminderAlarm(alarms);
        assertNotNull("the next reminder is scheduled again", alarm);
        // A trigger time after now shows the next reminder was computed from the current clock,
        // not left in the past.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The saved intent of the alarm's PendingIntent names the receiver that the alarm will
        // fire.
        assertEquals(DrinkReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        JobInfo periodic = scheduler.getPendingJob(12470);
        assertNotNull("the periodic refresh is scheduled", periodic);
        assertEquals(PeripheryUpdatePeriodicJobService.class.getName(), periodic.getService().getClassName());
        // Being periodic distinguishes the refresh job from the one-shot update-all job.
        assertTrue(periodic.isPeriodic());
    }
}
