/*
 * Builds the main screen from the intent that MainActivity.buildLaunchIntent produces and expects
 * it to start IntakeActivity next. A returning user is set up first, with a goal stored, as in the
 * other tests where the gate keeps the main screen open.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import g6.EnumMappers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Touching a drink reminder opens the main screen with its extras, which goes on to the intake screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationIntakeTest {
    @Test
    public void notificationExtrasOpenTheIntakeScreen() {
        StartFlow.returningUser();
        Intent fromNotification = MainActivity.buildLaunchIntent(RuntimeEnvironment.getApplication(), 1,
                System.currentTimeMillis(), true, EnumMappers.PRO_SECTION_NONE, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        ShadowLooper.idleMainLooper();
        // The intake screen is read only as an intent and not built, so only its target class is
        // checked, not the extras it receives.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntakeActivity.class.getName(), next.getComponent().getClassName());
    }
}
