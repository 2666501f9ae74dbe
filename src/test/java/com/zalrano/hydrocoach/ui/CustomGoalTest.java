/*
 * Checks that the custom goal screen rejects the amounts "" and "0". The intent it is opened with
 * comes from a real click on the quick goal screen, so its extras match what the app sends. For
 * each amount a new CustomGoalActivity is built from that same intent, so the two cases share no
 * state.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.EditTextUnitSwitcher;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** On the way to a goal of one's own, an empty or zero amount is refused: the screen stays, with no goal. */
@RunWith(RobolectricTestRunner.class)
public class CustomGoalTest {
    @Test
    public void emptyOrZeroCustomGoalIsRefused() {
        StartFlow.freshInstall();
        // The quick goal screen is built directly rather than through the gate, so a user is
        // signed in first, and idling runs any callbacks the sign-in posted.
        com.google.firebase.auth.FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        QuickGoalActivity quickGoal = Robolectric.buildActivity(QuickGoalActivity.class).setup().get();
        quickGoal.findViewById(R.id.quickgoal_custom).performClick();
        Intent toCustomGoal = shadowOf(quickGoal).getNextStartedActivity();

        for (String amount : new String[] {"", "0"}) {
            CustomGoalActivity customGoal = Robolectric.buildActivity(CustomGoalActivity.class, toCustomGoal).setup().get();
            ShadowLooper.idleMainLooper();
            EditTextUnitSwitcher switcher = customGoal.unitSwitcher;
            switcher.getEditText().setText(amount);
            customGoal.findViewById(R.id.action_button).performClick();
            ShadowLooper.idleMainLooper();
            // Refusal is read two ways: the activity has not called finish, and no RESULT_OK
            // result was set. The amount is the assertion message, so a failure names its case.
            assertFalse(amount, customGoal.isFinishing());
            assertNotEquals(amount, Activity.RESULT_OK, shadowOf(customGoal).getResultCode());
        }
    }
}
