package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Issue 6: editing a logged drink (CupActivity mode 1) changes the day total; a time in a future
 * day is refused and the drink stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkEditFutureTimeRefusedTest {

    private CupActivity open() {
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
    public void editedAmountChangesTheDayTotal() {
        signIn();
        CupActivity activity = open();
        activity.amount = 300_000_000L;
        activity.saveDrink(true);
        ShadowLooper.idleMainLooper();
        assertEquals(300_000_000L, ((Number) read("drnk-i/" + today())).longValue());
        assertEquals(300_000_000L, ((Number) read("drnk/" + today() + "/d1/amt")).longValue());
    }

    @Test
    public void futureTimeIsRefused() {
        signIn();
        CupActivity activity = open();
        long before = activity.intakeTime;
        activity.setIntakeTime(new DateTime().plusDays(2).getMillis());
        activity.saveDrink(true);
        ShadowLooper.idleMainLooper();
        // the time is reset, the buttons stay usable and nothing is written
        assertEquals(before, activity.intakeTime);
        assertFalse(!activity.primaryButton.isEnabled());
        assertEquals(TODAY, ((Number) read("drnk-i/" + today())).longValue());
    }
}
