/*
 * Builds the intake grid for a fixed day and sends the same delete menu item to two
 * CupMenuItemListener instances, one for each cup. The listener consumes the click in both cases,
 * so only the stored data read afterwards tells a refusal from a removal.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.intake.listeners.CupMenuItemListener;
import app.reminder.AnalyticsLogger;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Deleting a cup from its menu removes it; the default cup is refused. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDefaultCupRefusedTest {

    @Test
    public void defaultCupStaysOtherCupGoes() {
        signIn();
        Intent intent = new Intent(context(), IntakeActivity.class)
                .putExtra("intake.day", -5364666000000L)
                .putExtra("intake.mode", 1);
        IntakeActivity activity = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RoboMenuItem delete = new RoboMenuItem(R.id.layout_menu_delete_cup);
        assertTrue(new CupMenuItemListener(activity, AnalyticsLogger.getState().getEntry("c1")).onMenuItemClick(delete));
        ShadowLooper.idleMainLooper();
        // c1, the default cup, is still stored after its delete has run.
        assertNotNull(read("cps/c1"));

        assertTrue(new CupMenuItemListener(activity, AnalyticsLogger.getState().getEntry("c2")).onMenuItemClick(delete));
        ShadowLooper.idleMainLooper();
        // A null read means c2's whole node was removed.
        assertNull(read("cps/c2"));
    }
}
