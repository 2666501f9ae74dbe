package com.zalrano.hydrocoach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The re-engagement alarm of an app that was installed but never opened: the app's start sets the
 * first one; the receiver posts the re-engagement notification (id 4), which opens the main screen,
 * and sets the next re-engagement alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReengagementNotificationTest {

    @Test
    public void appStartSetsTheFirstReengagementAlarm() {
        // Robolectric creates the application as the system does when the app's process starts
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm first = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull("the first re-engagement is scheduled", first);
        assertEquals("hydrocoach.action.REENGAGE", shadowOf(first.operation).getSavedIntent().getAction());
    }

    @Test
    public void neverOpenedAppGetsTheReengagementNotification() {
        Application app = RuntimeEnvironment.getApplication();
        new ReengagementReveiver().onReceive(app, new Intent("hydrocoach.action.REENGAGE"));
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reengage = shadowOf(manager).getNotification(4);
        assertNotNull("the re-engagement notification is posted", reengage);
        assertEquals(app.getString(R.string.title_reengagement_noti), String.valueOf(reengage.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent opens = shadowOf(reengage.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull("the next re-engagement is scheduled", next);
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals("hydrocoach.action.REENGAGE", shadowOf(next.operation).getSavedIntent().getAction());
    }

    @Test
    public void rescheduledReengagementCarriesItsNewSource() {
        // the app's start set the first alarm with its own source; the receiver sets the next one
        Application app = RuntimeEnvironment.getApplication();
        new ReengagementReveiver().onReceive(app, new Intent("hydrocoach.action.REENGAGE"));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals("ReengagementService", shadowOf(next.operation).getSavedIntent().getStringExtra("reengagement_noti_source"));
    }
}
