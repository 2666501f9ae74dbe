/*
 * Follows a tap on the reminder's cup row to the database. It first posts the reminder through the
 * receiver and its job, so the cup's PendingIntent exists. It then looks that PendingIntent up
 * without creating one and sends it. NotificationActionReceiver turns the broadcast into job 12469
 * carrying the cup id. The test runs that job, waits for its background write, and then reads
 * drnk/<day> and drnk-i/<day> to check the single 250 ml log and the day's total.
 */
package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.services.DrinkLogCreateJobService;
import com.zalrano.hydrocoach.services.ShowDrinkReminderJobService;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dates.DateKeys;

/**
 * Tapping the cup in the drink reminder's cup row broadcasts to NotificationActionReceiver, which
 * hands the tap to the drink-log job; the job logs that cup in today's drink log.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCupActionTest {

    @Test
    public void cupActionLogsThatCup() throws Exception {
        // One clock reading feeds both the day key and the window, so they cannot disagree across
        // an hour boundary.
        DateTime now = new DateTime();
        // the window runs from 3 h ago to 1 h ahead; a window that ends after midnight keeps the day it
        // started on until its end, so the drink belongs to the day of the window's start
        String day = DateKeys.dayKey(now.minusHours(3));
        // At 01:00, for example, the window is 22:00–02:00 and the day key is yesterday's.
        ReminderTestData.signInWithReminder(true, now.minusHours(3).getMillisOfDay(), now.plusHours(1).getMillisOfDay(), 2, 3600000L, true);
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // the reminder is posted (alarm -> receiver -> job)
        new DrinkReminderReceiver().onReceive(app, new Intent("hydrocoach.action.SHOW_DRINK_NOTI"));
        // The reminder has to be posted first; the cup's PendingIntent only exists once the
        // notification has been built.
        Robolectric.setupService(ShowDrinkReminderJobService.class)
                .onStartJob(ReminderTestData.paramsFor(scheduler.getPendingJob(12468)));
        ShadowLooper.idleMainLooper();

        // the first cup cell's tap (request code 1010) as the notification made it
        PendingIntent tap = PendingIntent.getBroadcast(app, 1010,
                new Intent("hydrocoach.action.CREATE_DRINK_LOG").setClass(app, NotificationActionReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // With FLAG_NO_CREATE, getBroadcast returns null unless an equal PendingIntent already
        // exists. Equality requires the same request code, action and target class, so a non-null
        // result proves the notification registered exactly this one.
        assertNotNull("the reminder's cup row holds the cup action", tap);
        // The broadcast reaches the receiver only when the main looper is idled.
        tap.send();
        ShadowLooper.idleMainLooper();

        // The receiver only schedules the drink-log job; the test runs it itself.
        JobInfo logJob = scheduler.getPendingJob(12469);
        assertNotNull("the receiver hands the tap to the drink-log job", logJob);
        // The cup id travels as a transient extra, so paramsFor must pass transient extras
        // through.
        assertEquals("c1", logJob.getTransientExtras().getString("drinklogcrud.cupsize.id"));
        DrinkLogCreateJobService logService = Robolectric.setupService(DrinkLogCreateJobService.class);
        logService.onStartJob(ReminderTestData.paramsFor(logJob));
        // DrinkLogCrud writes on its own thread; the job is finished once the write is done
        for (int i = 0; i < 400 && !shadowOf(logService).getIsJobFinished(); i++) {
            // Idling lets main-thread callbacks of the write run; the sleep gives the writing
            // thread time. The loop gives up after 400 rounds of 50 ms, which is 20 s.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // This fails if the write never completed within the wait.
        assertTrue("the drink-log job finishes", shadowOf(logService).getIsJobFinished());
        ShadowLooper.idleMainLooper();

        // A final list, because the anonymous listener may only capture effectively final locals.
        final List<Long> amounts = new ArrayList<>();
        ReminderTestData.user().child("drnk").child(day)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each child of drnk/<day> is one logged drink; only its amt field is
                        // collected.
                        for (DataSnapshot log : snapshot.getChildren()) {
                            amounts.add(log.child("amt").getValue(Long.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        // Exactly one log: the tap must not log the cup twice, and no other drink exists for the
        // day.
        assertEquals(1, amounts.size());
        // CUP is 250 ml in micro-millilitres.
        assertEquals(Long.valueOf(ReminderTestData.CUP), amounts.get(0));
        // the day's total under drnk-i
        final List<Long> total = new ArrayList<>();
        // Same capture pattern for the single total value.
        ReminderTestData.user().child("drnk-i").child(day)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        total.add(snapshot.getValue(Long.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        // With one drink, the total equals the cup. get(0) throws if the listener never ran.
        assertEquals(Long.valueOf(ReminderTestData.CUP), total.get(0));
    }
}
