/*
 * Builds the intake grid for a fixed day in mode 1, taps cup c2 through the shared tapCup helper,
 * and checks both the stored data and the activity's result. Unlike the shortcut path, the write
 * here is done once the main looper is idled, so no polling is needed.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a cup in the intake grid (mode 1) adds its factored amount to today and counts the cup's use. */
@RunWith(RobolectricTestRunner.class)
public class CupTapLogsDrinkTest {

    @Test
    public void tapAddsFactoredAmountAndCountsUse() {
        signIn();
        Intent intent = new Intent(context(), IntakeActivity.class)
                .putExtra("intake.day", -5364666000000L)
                .putExtra("intake.mode", 1);
        IntakeActivity activity = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        tapCup(activity, "c2");
        ShadowLooper.idleMainLooper();

        // 500 ml at 80 % adds 400 ml to the 500 ml of today
        assertEquals(TODAY + CUP2 * 80 / 100, ((Number) read("drnk-i/" + today())).longValue());
        assertEquals(2L, ((Number) read("cps/c2/use")).longValue());
        // The grid closes with RESULT_OK and hands back the new drink log's id to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("intake.newdrinklogid"));
    }
}
