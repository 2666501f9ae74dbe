/*
 * Drives the drink reminder popup under Robolectric for a user whose reminders use the popup, set
 * up again before each test. One test runs the reminder receiver and then its scheduled job by
 * hand, and checks that the posted notification opens the popup through its full-screen intent.
 * The other two tests open the popup activity and press a button, then read what it started,
 * stored and scheduled. Each step that queues work is followed by idling the main looper. Without
 * that, the checks would see the state from before the step.
 */
package com.zalrano.hydrocoach.ui.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.receiver.ReminderTestData;
import com.zalrano.hydrocoach.services.ShowDrinkReminderJobService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

/**
 * The drink reminder popup, opened over the screen by the reminder (popup setting on) while some of
 * the day's goal is still due: "drink" opens the main screen on the intake, "later" snoozes (counts
 * the snooze and sets its own alarm beside the next reminder's).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkReminderPopupTest {

    /**
     * The system's answer to canUseFullScreenIntent (API 34 and later), which Robolectric leaves false:
     * an app whose manifest asks for USE_FULL_SCREEN_INTENT is granted it at install.
     */
    @Implements(NotificationManager.class)
    public static class InstallTimeFullScreenGrant extends ShadowNotificationManager {
        /**
         * Used only on API 34 and up, where the full-screen intent check exists; on lower levels
         * Robolectric's own behaviour stays in place.
         */
        @Implementation(minSdk = 34)
        protected boolean canUseFullScreenIntent() {
            Application app = RuntimeEnvironment.getApplication();
            try {
                // requestedPermissions is null when the manifest asks for no permissions, so the
                // null check below keeps contains from failing on such an app.
                String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                return asked != null && Arrays.asList(asked).contains("android.permission.USE_FULL_SCREEN_INTENT");
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is refused the grant, which would make reminderOpensThePopup
                // fail on its full-screen intent check.
                return false;
            }
        }
    }

    /** Reminders with the popup (two snoozes) in interval mode, in a window from 3 h ago to 1 h ahead. */
    @Before
    public void signIn() {
        // Runs the androidx startup initializers as at process start, before any user data is
        // written.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        DateTime now = new DateTime();
        ReminderTestData.signInWithReminder(true, now.minusHours(3).getMillisOfDay(), now.plusHours(1).getMillisOfDay(), 2, 3600000L, true);
        Map<String, Object> popup = new HashMap<>();
        popup.put("pop", true);
        popup.put("rpt", 2L);
        // updateChildren merges these two keys into the existing notification settings, so what
        // signInWithReminder wrote there stays.
        ReminderTestData.user().child("prf").child("noti").updateChildren(popup);
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog showPopup(DrinkReminderPopupActivity popup) {
        // Idling first lets the activity show its dialog; getLatestDialog then returns the most
        // recent dialog Robolectric has seen.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the popup asks to drink", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    @Config(shadows = InstallTimeFullScreenGrant.class)
    public void reminderOpensThePopup() {
        Application app = RuntimeEnvironment.getApplication();
        new DrinkReminderReceiver().onReceive(app, new Intent("hydrocoach.action.SHOW_DRINK_NOTI"));
        // The receiver leaves a pending job rather than a notification, so the job is fetched by
        // its id and the job service is run on it directly.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(12468);
        Robolectric.setupService(ShowDrinkReminderJobService.class).onStartJob(ReminderTestData.paramsFor(job));
        ShadowLooper.idleMainLooper();

        // Reads the notification posted under id 0 after the job has run and the looper has been
        // idled.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull("the drink reminder is posted", reminder);
        assertNotNull("the reminder opens the popup over the screen", reminder.fullScreenIntent);
        // getSavedIntent gives the intent the PendingIntent was built from, so the activity it
        // targets can be compared by class name.
        Intent popup = shadowOf(reminder.fullScreenIntent).getSavedIntent();
        assertEquals(DrinkReminderPopupActivity.class.getName(), popup.getComponent().getClassName());
    }

    @Test
    public void drinkNowOpensTheIntake() {
        // setup() takes the activity through create, start and resume, so its dialog is queued by
        // the time showPopup idles.
        DrinkReminderPopupActivity popup = Robolectric.buildActivity(DrinkReminderPopupActivity.class).setup().get();
        showPopup(popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(popup).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The extra defaults to false here, so the check fails if the popup does not set it.
        assertTrue(opened.getBooleanExtra("main.startintake", false));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void laterSnoozes() {
        DrinkReminderPopupActivity popup = Robolectric.buildActivity(DrinkReminderPopupActivity.class).setup().get();
        // The delay is read from the same loaded settings before the click, and the alarm must
        // fall within the minute (60000 ms) after this time. For example, with a one-hour delay at
        // 10:00:00.000 the alarm must be at or after 11:00:00.000 and before 11:01:00.000.
        long snoozeEnds = System.currentTimeMillis() + DayRecord.getRemindDelaySafely(AnalyticsLogger.getState().getNotification());
        showPopup(popup).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        // One press of the neutral button raises the stored snooze count from its default of 0 to
        // 1.
        assertEquals(1, AppPreferences.getInstance(popup).prefs.getInt("currentDrinkReminderPopupSnoozeCount", 0));
        // the snooze alarm stays beside the next regular reminder, which the reschedule sets right after it
        ShadowAlarmManager alarms = shadowOf((AlarmManager) popup.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm snooze = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // If several alarms fall in that minute, the last one in the list is kept.
            if (alarm.getTriggerAtMs() >= snoozeEnds && alarm.getTriggerAtMs() < snoozeEnds + 60000L) snooze = alarm;
        }
        assertNotNull("the snooze alarm is set", snooze);
        int reminderAlarms = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Counts the alarms whose intent targets the receiver: the snooze and the next regular
            // reminder make two.
            if (DrinkReminderReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) reminderAlarms++;
        }
        assertEquals(2, reminderAlarms);
        Intent fired = shadowOf(snooze.operation).getSavedIntent();
        assertEquals("hydrocoach.action.SHOW_DRINK_NOTI", fired.getAction());
        assertEquals(DrinkReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
