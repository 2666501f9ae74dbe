/*
 * Builds the intro from its own createIntent on a fresh install and checks that both the start and
 * sign-in buttons are visible, then taps start. After the looper runs, the current Firebase user
 * must exist and be anonymous, and the intro must have started the quick goal and finished.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The intro's "get started" signs the user in anonymously and goes on to the quick goal. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void getStartedSignsInAnonymouslyAndOpensTheQuickGoal() {
        StartFlow.freshInstall();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, IntroActivity.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(intro.findViewById(R.id.intro_start).isShown());
        assertTrue(intro.findViewById(R.id.intro_sign_in).isShown());

        intro.findViewById(R.id.intro_start).performClick();
        // Idling runs the work the click posted before the current user is read.
        ShadowLooper.idleMainLooper();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Activity next = StartFlow.next(intro);
        assertTrue(next instanceof QuickGoalActivity);
        assertTrue(intro.isFinishing());
    }
}
