/*
 * Signs in anonymously, opens the quick goal screen in metric units and feeds it a custom goal
 * result of 2500, as the custom goal screen would return it. The stored goal is then read back
 * from users/<uid>/trgt/<today's day key>/sm. A single-value listener writes the value into an
 * AtomicReference, so the value is only there after the looper idles. The test also requires the
 * firstUseCompleted preference to be true, and the quick goal to have started SubscribeActivity
 * and finished.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.prefs2.AppPreferences;
import dates.DateKeys;
import units.UnitType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's own daily goal of 2.5 l is stored as today's target; first use is done and the offer opens. */
@RunWith(RobolectricTestRunner.class)
public class QuickGoalTest {
    @Test
    public void ownGoalIsStoredAndFinishesFirstUse() {
        StartFlow.freshInstall();
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Intent start = new Intent().putExtra("quickgoal.unit", UnitType.METRIC.value);
        QuickGoalActivity quickGoal = Robolectric.buildActivity(QuickGoalActivity.class, start).setup().get();
        quickGoal.findViewById(R.id.quickgoal_custom).performClick();
        Intent toCustomGoal = shadowOf(quickGoal).getNextStartedActivity();
        // The click must only start CustomGoalActivity; its result is supplied directly below.
        assertEquals(CustomGoalActivity.class.getName(), toCustomGoal.getComponent().getClassName());
        shadowOf(quickGoal).receiveResult(toCustomGoal, Activity.RESULT_OK, new Intent()
                .putExtra(CustomGoalActivity.EXTRA_VALUE, 2500)
                .putExtra(CustomGoalActivity.EXTRA_UNIT, UnitType.METRIC.value));
        ShadowLooper.idleMainLooper();

        // The AtomicReference lets the listener hand its value to the test method; it stays null
        // if onDataChange never runs.
        AtomicReference<Object> stored = new AtomicReference<>();
        // DateKeys.dayKey(DateTime.now()) names today's node, the same key returningUser writes,
        // so the goal must be stored under the day it was set.
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("trgt")
                .child(DateKeys.dayKey(DateTime.now())).child("sm")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored.set(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        // 2500 ml scaled by 1000000 must come back as 2500000000; the cast to Number compares any
        // numeric type the snapshot returns by its long value.
        assertEquals(2500L * 1000000L, ((Number) stored.get()).longValue());

        assertTrue(AppPreferences.getInstance(quickGoal).prefs.getBoolean("firstUseCompleted", false));
        // getNextStartedActivity removes what it returns, so with the custom goal intent already
        // taken above, this call sees the next start, which must be the offer.
        Intent next = shadowOf(quickGoal).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(quickGoal.isFinishing());
    }
}
