/*
 * Drives the whole first-use path of a new install through StartFlow, one screen at a time. Each
 * StartFlow.next call takes the intent the previous activity started and builds that activity, so
 * the casts only hold if every screen opens exactly the expected next one. The custom goal screen
 * is never built; its result is handed straight back to the quick goal screen, which must then
 * move on to the subscription offer.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.diary.DiaryFragment;
import units.UnitType;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user starts without an account, chooses a daily goal of their own, passes the (unpaid)
 * subscription offer and lands on the main screen with today's diary.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousStartTest {
    @Test
    public void anonymousStartWithAGoalReachesTheMainScreen() {
        StartFlow.freshInstall();
        IntroActivity intro = (IntroActivity) StartFlow.next(StartFlow.launch());
        intro.findViewById(R.id.intro_start).performClick();

        QuickGoalActivity quickGoal = (QuickGoalActivity) StartFlow.next(intro);
        assertNotNull(quickGoal);
        quickGoal.findViewById(R.id.quickgoal_custom).performClick();
        // The click only records an intent without building the screen, so the intent is read here
        // and answered with a result below.
        Intent customGoal = shadowOf(quickGoal).getNextStartedActivity();
        assertTrue(customGoal.getComponent().getClassName().equals(CustomGoalActivity.class.getName()));
        Intent chosen = new Intent()
                .putExtra(CustomGoalActivity.EXTRA_VALUE, 2000)
                .putExtra(CustomGoalActivity.EXTRA_UNIT, UnitType.DEFAULT.value);
        // The returned extras carry a value of 2000 in the default unit, the shape the quick goal
        // screen expects back.
        shadowOf(quickGoal).receiveResult(customGoal, Activity.RESULT_OK, chosen);

        SubscribeActivity subscribe = (SubscribeActivity) StartFlow.next(quickGoal);
        assertNotNull(subscribe);
        // Backing out of the offer must still lead on, and the next started activity must be the
        // main screen.
        subscribe.onBackPressed();

        MainActivity main = (MainActivity) StartFlow.next(subscribe);
        assertNotNull(main);
        // The fragment held under id 2131427579 must be the diary.
        Fragment section = main.getSupportFragmentManager().findFragmentById(2131427579);
        assertTrue(section instanceof DiaryFragment);
    }
}
