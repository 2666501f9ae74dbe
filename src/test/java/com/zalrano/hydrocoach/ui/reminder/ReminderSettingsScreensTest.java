/*
 * Sets up one signed-in user with a goal and an interval reminder running 08:00 to 22:00 every
 * day, then tests the two reminder settings screens against that user. The type screen is driven
 * by a click, and its effect is read from the loaded session state and from the next service
 * started. The times screen is checked by calling its static validateSchedule directly with one
 * changed day. The whole prf node is written at once, so settings left by an earlier test are
 * replaced.
 */
package com.zalrano.hydrocoach.ui.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import dates.DateKeys;

/**
 * The reminder settings screens: choosing another reminder type is written to the user's settings
 * and reschedules the reminder; a reminding time that runs into the next day's window is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsScreensTest {

    @Before
    public void signIn() {
        // the application starts as the system starts it: the startup provider runs the initializers
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        // Resets the database and sign-in so each test starts from this user alone.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("u1");
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2_000_000_000L);
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> noti = new HashMap<>();
        noti.put("use", true);
        Map<String, Object> times = new HashMap<>();
        // Every day from 1 to 7 gets the same window: 8 * 3600000 ms is 08:00 and 22 * 3600000 ms
        // is 22:00, both as milliseconds of the day.
        for (int day = 1; day <= 7; day++) {
            Map<String, Object> window = new HashMap<>();
            window.put("frm", 8 * 3600000L);
            window.put("to", 22 * 3600000L);
            times.put(DateKeys.dayOfWeekKey(day), window);
        }
        Map<String, Object> reminder = new HashMap<>();
        // The type starts at 2, so the click that expects type 1 below is a real change.
        reminder.put("typ", 2L);
        // 7200000 ms is two hours between reminders.
        reminder.put("intrvl", 7200000L);
        reminder.put("tms", times);
        Map<String, Object> prf = new HashMap<>();
        prf.put("noti", noti);
        prf.put("rmdr", reminder);
        user.child("prf").setValue(prf);
        AnalyticsLogger.getState();
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        app.reminder.AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changingTheReminderTypeReschedules() {
        ReminderTypeActivity activity = Robolectric.buildActivity(ReminderTypeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Clicks the smart option, after which the stored type id must read 1.
        activity.findViewById(R.id.settings__reminder_detail_smart).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, AnalyticsLogger.getState().getReminder().getReminderTypeId().intValue());
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService returns the oldest service start not yet taken from Robolectric's
        // record, and null if nothing was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the reminder is rescheduled", started);
        assertEquals(UpdatePeripheryService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("SCHEDULE_DRINK_REMINDER", false));
    }

    @Test
    public void overlappingRemindingTimeIsRefused() {
        RemindingTimesActivity activity = Robolectric.buildActivity(RemindingTimesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Monday 20:00 to Tuesday 10:00 runs into Tuesday's window, which starts at 08:00
        HashMap<String, DailyReminderTime> change = new HashMap<>();
        // Both times are milliseconds of the day as int: 20 * 3600000 = 72,000,000 and 10 *
        // 3600000 = 36,000,000, both well inside the int range. The end lies before the start, so
        // this window runs on into Tuesday.
        change.put(DateKeys.dayOfWeekKey(1), new DailyReminderTime(1, 20 * 3600000, 10 * 3600000));
        assertFalse(RemindingTimesActivity.validateSchedule(activity, change));
        // A refused schedule also shows a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());

        // Monday 20:00 to Tuesday 02:00 ends before it
        change.put(DateKeys.dayOfWeekKey(1), new DailyReminderTime(1, 20 * 3600000, 2 * 3600000));
        // The same Monday key is replaced. The window now ends at 02:00 Tuesday, six hours before
        // Tuesday's 08:00 start, so the schedule passes.
        assertTrue(RemindingTimesActivity.validateSchedule(activity, change));
    }
}
