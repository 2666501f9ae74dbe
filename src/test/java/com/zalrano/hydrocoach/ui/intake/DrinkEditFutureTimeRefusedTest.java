/*
 * Opens the drink editor straight from an intent naming today's drink d1, its amount TODAY and a
 * time of 01:00, without passing through the diary. The tests set the amount and time on the
 * activity's fields and call saveDrink(true) directly. The checks therefore cover the save logic
 * and what it writes under drnk and drnk-i, not the input widgets. The third test first finds
 * which of the two text views shows the time, so it does not depend on their layout order.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.format.DayLabelFormatter;
import dates.DateKeys;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Editing a logged drink (CupActivity mode 1) to an earlier day moves it and its new amount
 * in the database; a time in a future day is refused and the drink stays as it was. Tapping the shown
 * time opens the time picker, tapping the date the date picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkEditFutureTimeRefusedTest {

    private CupActivity open() {
        // The editor's starting time: 01:00 of the current day.
        long at = new DateTime().withTimeAtStartOfDay().plusHours(1).getMillis();
        Intent intent = new Intent(context(), CupActivity.class)
                .putExtra("com.zalrano.hydrocoach.mode", 1)
                .putExtra("com.zalrano.hydrocoach.drinklogid", "d1")
                .putExtra("com.zalrano.hydrocoach.drinklogdiarydayday", new DateTime().withTimeAtStartOfDay().getMillis())
                .putExtra("com.zalrano.hydrocoach.amount", TODAY)
                .putExtra("com.zalrano.hydrocoach.intaketime", at);
        CupActivity activity = Robolectric.buildActivity(CupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void pastEditMovesTheDrinkAndItsAmount() {
        signIn();
        CupActivity activity = open();
        DateTime yesterdayNoon = new DateTime().minusDays(1).withTimeAtStartOfDay().plusHours(12);
        activity.amount = 300_000_000L;
        activity.setIntakeTime(yesterdayNoon.getMillis());
        // Saves the edit; a change of day takes the drink out of today and puts it under
        // yesterday.
        activity.saveDrink(true);
        ShadowLooper.idleMainLooper();
        // the drink leaves today and lands on yesterday with its new amount
        String yesterday = DateKeys.dayKey(yesterdayNoon);
        // drnk-i keeps one total per day, so the move lowers today's total by the whole old amount
        // and raises yesterday's by the new one.
        assertEquals(0L, ((Number) read("drnk-i/" + today())).longValue());
        assertNull(read("drnk/" + today() + "/d1"));
        assertEquals(300_000_000L, ((Number) read("drnk-i/" + yesterday)).longValue());
        // The drink's key under yesterday is not checked, so the first entry of that day's map is
        // taken.
        Map<?, ?> moved = (Map<?, ?>) ((Map<?, ?>) read("drnk/" + yesterday)).values().iterator().next();
        assertEquals(300_000_000L, ((Number) moved.get("amt")).longValue());
        assertEquals(yesterdayNoon.getMillis(), ((Number) moved.get("at")).longValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void futureTimeIsRefused() {
        signIn();
        CupActivity activity = open();
        // Kept to prove that a refused save restores the previous time.
        long before = activity.intakeTime;
        // Two days ahead is always in a future day, whatever the current hour.
        activity.setIntakeTime(new DateTime().plusDays(2).getMillis());
        activity.saveDrink(true);
        ShadowLooper.idleMainLooper();
        // the time is reset, the buttons stay usable and nothing is written
        assertEquals(before, activity.intakeTime);
        // Asserts that the primary button is enabled after the refusal.
        assertFalse(!activity.primaryButton.isEnabled());
        // Today's total is still the fixture's TODAY, so nothing was written.
        assertEquals(TODAY, ((Number) read("drnk-i/" + today())).longValue());
    }

    @Test
    public void timeAndDateOpenTheirPickers() {
        signIn();
        CupActivity activity = open();
        // Formats the time as the editor does, so the comparison follows the device's time format.
        String time = DayLabelFormatter.formatTime(activity.intakeTime, activity);
        // If dateText shows the time, the two views are used swapped; otherwise timeText holds the
        // time.
        boolean timeFirst = time.equals(activity.dateText.getText().toString());
        TextView timeView = timeFirst ? activity.dateText : activity.timeText;
        TextView dateView = timeFirst ? activity.timeText : activity.dateText;
        assertEquals(time, timeView.getText().toString());
        timeView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        dateView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }
}
