/*
 * Runs the reminder chain by hand and checks the notification it posts. The alarm's broadcast goes
 * to DrinkReminderReceiver, which only schedules a job. The test fetches that pending job and
 * starts ShowDrinkReminderJobService with matching parameters. After idling the main looper, it
 * reads the posted notification from the shadow NotificationManager. The order matters: without
 * the receiver call there is no pending job, and without the idle neither the notification nor
 * jobFinished has happened yet.
 */
package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.zalrano.hydrocoach.services.ShowDrinkReminderJobService;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reminder alarm's receiver and job post the drink reminder (id 0) on its channel, with the
 * user's cup as an action, while the user is inside the reminder window and short of the amount due.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkReminderNotificationTest {

    @Test
    public void receiverAndJobPostTheReminderWithCupActions() {
        // a window from three hours ago to one hour ahead (past midnight when it must be), interval mode
        DateTime now = new DateTime();
        // Both ends are taken as time of day, so near midnight they wrap. At 01:00, for example,
        // start is 22:00 and end is 02:00, so the window began on the previous day.
        int start = now.minusHours(3).getMillisOfDay();
        int end = now.plusHours(1).getMillisOfDay();
        // Reminders on, type 2 (interval) with a 1-hour interval, and pro on. Now always lies
        // inside this four-hour window, with no drink logged yet.
        ReminderTestData.signInWithReminder(true, start, end, 2, 3600000L, true);

        Application app = RuntimeEnvironment.getApplication();
        new DrinkReminderReceiver().onReceive(app, new Intent("hydrocoach.action.SHOW_DRINK_NOTI"));
        // The receiver's job is looked up under id 12468. The test then runs that job itself.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(12468);
        assertNotNull(job);
        ShowDrinkReminderJobService service = Robolectric.setupService(ShowDrinkReminderJobService.class);
        // By the JobService contract, true from onStartJob means work is still pending. The idle
        // lets it post the notification and call jobFinished.
        assertTrue(service.onStartJob(ReminderTestData.paramsFor(job)));
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(0);
        assertNotNull("the drink reminder is posted", reminder);
        assertEquals("drink-notification", reminder.getChannelId());
        assertNotNull(manager.getNotificationChannel("drink-notification"));
        // the cup as a (wearable) action and in the expanded view's cup row
        assertEquals(1, new NotificationCompat.WearableExtender(reminder).getActions().size());
        // A non-null bigContentView shows the notification carries a custom expanded layout, where
        // the cup row lives.
        assertNotNull(reminder.bigContentView);
        // Only true if the job service reported jobFinished after posting.
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
