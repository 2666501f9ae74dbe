package com.zalrano.hydrocoach.ui.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.receiver.ReminderTestData;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import dates.DateKeys;

/**
 * The drink reminder popup, shown while some of the day's goal is still due: "drink" opens the
 * main screen on the intake, "later" snoozes (counts the snooze and sets the reminder alarm).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkReminderPopupTest {

    @Before
    public void signIn() {
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("u1");
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2_000_000_000L);
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> noti = new HashMap<>();
        noti.put("use", true);
        noti.put("pop", true);
        noti.put("rpt", 2L);
        Map<String, Object> prf = new HashMap<>();
        prf.put("noti", noti);
        user.child("prf").setValue(prf);
        AnalyticsLogger.getState();
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog showPopup(DrinkReminderPopupActivity popup) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the popup asks to drink", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void drinkNowOpensTheIntake() {
        DrinkReminderPopupActivity popup = Robolectric.buildActivity(DrinkReminderPopupActivity.class).setup().get();
        showPopup(popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(popup).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("main.startintake", false));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void laterSnoozes() {
        DrinkReminderPopupActivity popup = Robolectric.buildActivity(DrinkReminderPopupActivity.class).setup().get();
        showPopup(popup).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppPreferences.getInstance(popup).prefs.getInt("currentDrinkReminderPopupSnoozeCount", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) popup.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = ReminderTestData.reminderAlarm(alarms);
        assertNotNull("the reminder alarm is set", alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("hydrocoach.action.SHOW_DRINK_NOTI", fired.getAction());
        assertEquals(DrinkReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
