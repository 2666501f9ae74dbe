/*
 * Checks that UpdatePeripheryService posts the ongoing progress notification. The test writes one
 * 500 ml drink for today and makes sure the session state is loaded. It then starts the service
 * with the UPDATE_PERMA_NOTIFICATION extra. The service works on a worker thread, so the test
 * polls the shadow NotificationManager for id 1 before checking its channel, ongoing flag and
 * title.
 */
package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.zalrano.hydrocoach.services.UpdatePeripheryService;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import dates.DateKeys;

/** The periphery service posts the permanent notification (id 1) with what was drunk today. */
@RunWith(RobolectricTestRunner.class)
public class PermanentNotificationTest {

    @Test
    public void peripheryServicePostsTodaysProgress() throws Exception {
        // Reminders on, 08:00–22:00, interval mode, 2-hour interval, no pro.
        ReminderTestData.signInWithReminder(true, 8 * 3600000, 22 * 3600000, 2, 7200000L, false);
        Map<String, Object> drink = new HashMap<>();
        // 500,000,000 micro-millilitres is 500 ml, the figure the title must show.
        drink.put("amt", 500_000_000L);
        drink.put("at", System.currentTimeMillis());
        // the day's drinks sit under drnk/<day>/<id> (drnk-i/<day> holds only the day's total)
        ReminderTestData.user().child("drnk").child(DateKeys.dayKey(new DateTime())).child("d1").setValue(drink);
        // getState is called and the looper idled, so that isLoaded can be asserted before the
        // service runs.
        AnalyticsLogger.getState();
        ShadowLooper.idleMainLooper();
        assertTrue(AnalyticsLogger.isLoaded());

        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        Intent start = UpdatePeripheryService.createIntent(app, extras);
        // Start flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(UpdatePeripheryService.class, start).create().startCommand(0, 1);

        // the service handles its intents on a worker thread (allow up to 20 s on a busy machine)
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification perma = null;
        // Each round sleeps 50 ms and idles the looper; 400 rounds give the 20 s limit.
        for (int i = 0; i < 400 && perma == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            perma = shadowOf(manager).getNotification(1);
        }
        assertNotNull("the permanent notification is posted", perma);
        assertEquals("perma-notification-1", perma.getChannelId());
        // An ongoing notification has FLAG_ONGOING_EVENT set in its flags bitmask.
        assertTrue((perma.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        CharSequence title = perma.extras.getCharSequence(Notification.EXTRA_TITLE);
        // A substring match, so the check does not depend on how the unit or the rest of the title
        // is worded.
        assertTrue("today's amount in " + title, String.valueOf(title).contains("500"));
    }
}
