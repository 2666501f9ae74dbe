/*
 * Exercises the menu's custom time. The picker's time is applied first, then a cup is tapped, and
 * the stored drink is looked up under its diary day's key in drnk. Both tests work from the real
 * clock, so the expected diary day and minute are derived from the current time at run time. A
 * helper writes a reminder window that crosses midnight on all seven weekdays. That window is what
 * makes a 01:xx time belong to the day before its calendar day.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import dates.DateKeys;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A drink logged at a custom time from the intake screen's menu. The reminder window runs
 * from 10:00 to 03:00, so a picked 01:xx is the night after the diary day and the drink is kept
 * under that diary day.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTimeDrinkTest {

    @Test
    public void afterMidnightTimeLandsOnTheDiaryDay() {
        signInWithOvernightWindow();

        Intent intent = new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1);
        IntakeActivity activity = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // the menu's custom time, then 01:30 in the picker (01:15 if it is 01:30 now)
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_custom_amount));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        DateTime now = new DateTime();
        // Uses 01:15 only when it is exactly 01:30 now, so the picked time always differs from the
        // current one.
        int minute = now.getHourOfDay() == 1 && now.getMinuteOfHour() == 30 ? 15 : 30;
        // updateTime followed by onClick with BUTTON_POSITIVE confirms the dialog as a tap on OK
        // would, passing the time to the activity's listener.
        picker.updateTime(1, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);

        tapCup(activity, "c1");
        ShadowLooper.idleMainLooper();

        // before 03:00 it is still the previous diary day
        DateTime diaryDay = now.getHourOfDay() < 3 ? now.minusDays(1).withTimeAtStartOfDay() : now.withTimeAtStartOfDay();
        // The 01:xx time always falls on the calendar day after the diary day. At 02:00 on the
        // 10th, the diary day is the 9th and the drink is at 01:30 on the 10th. At 14:00 on the
        // 10th, the diary day is the 10th and the drink is at 01:30 on the 11th.
        long at = diaryDay.plusDays(1).plusHours(1).plusMinutes(minute).getMillis();
        String id = shadowOf(activity).getResultIntent().getStringExtra("intake.newdrinklogid");
        // Each drink is a map under drnk/<day key>/<id>, with at holding its time and amt its
        // amount.
        Map<?, ?> drink = (Map<?, ?>) read("drnk/" + DateKeys.dayKey(diaryDay) + "/" + id);
        assertEquals(at, ((Number) drink.get("at")).longValue());
        assertEquals(CUP, ((Number) drink.get("amt")).longValue());
    }

    @Test
    public void afterMidnightTimeOnAnEarlierDayLandsOnThatDiaryDay() {
        signInWithOvernightWindow();

        // the diary day before the current one, 01:30 picked (01:15 if it is 01:30 now)
        DateTime now = new DateTime();
        // One diary day before the current one. At 02:00 the current diary day is already
        // yesterday, so two days are subtracted; at any later hour, one.
        DateTime diaryDay = (now.getHourOfDay() < 3 ? now.minusDays(2) : now.minusDays(1)).withTimeAtStartOfDay();
        Intent intent = new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1)
                .putExtra("intake.day", diaryDay.getMillis());
        IntakeActivity activity = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_custom_amount));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int minute = now.getHourOfDay() == 1 && now.getMinuteOfHour() == 30 ? 15 : 30;
        picker.updateTime(1, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);

        tapCup(activity, "c1");
        ShadowLooper.idleMainLooper();

        long at = diaryDay.plusDays(1).plusHours(1).plusMinutes(minute).getMillis();
        String id = shadowOf(activity).getResultIntent().getStringExtra("intake.newdrinklogid");
        Map<?, ?> drink = (Map<?, ?>) read("drnk/" + DateKeys.dayKey(diaryDay) + "/" + id);
        // to the minute: the seconds are those of the moment of logging
        assertEquals(at / 60000, ((Number) drink.get("at")).longValue() / 60000);
    }

    /** Signs in with a reminder window from 10:00 to 03:00 on every weekday. */
    private static void signInWithOvernightWindow() {
        // Weekdays 1 to 7 get their keys from DateKeys.dayOfWeekKey. frm and to are milliseconds
        // after midnight: 10 * 3600000 is 10:00 and 3 * 3600000 is 03:00. Because to is earlier
        // than frm, the window runs overnight.
        signIn();
        Map<String, Object> times = new HashMap<>();
        for (int day = 1; day <= 7; day++) {
            Map<String, Object> window = new HashMap<>();
            window.put("frm", 10 * 3600000);
            window.put("to", 3 * 3600000);
            times.put(DateKeys.dayOfWeekKey(day), window);
        }
        // Writes the windows under prf/rmdr/tms and idles the looper, so the app has them before
        // the intake screen is built.
        user().child("prf").child("rmdr").child("tms").setValue(times);
        ShadowLooper.idleMainLooper();
    }
}
