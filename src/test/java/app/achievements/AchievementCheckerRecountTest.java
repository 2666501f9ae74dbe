/*
 * Robolectric test that seeds four day totals under drnk-i and runs the achievement check screen
 * until it finishes. It then reads back the goal count under prf/flg/achGls and the per-day counts
 * under avmt-gls, deletes one day, and checks the recount. read and recount turn the asynchronous
 * database and screen into blocking helpers by draining the main looper.
 */
package app.achievements;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import dates.DateKeys;

/** The recount over all data counts the days whose total reached the target, and counts again after drinks are deleted. */
@RunWith(RobolectricTestRunner.class)
public class AchievementCheckerRecountTest {

    private static long read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener write the result. -1 stands for a
        // missing value or one not yet delivered.
        final long[] value = {-1};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue() == null ? -1 : ((Number) s.getValue()).longValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // The listener fires only when the main looper runs, so the looper is drained before the
        // value is read.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    private static void recount() throws InterruptedException {
        // setup drives the activity through create, start and resume, which starts the check.
        AchievementCheckerActivity screen = Robolectric.buildActivity(AchievementCheckerActivity.class, new Intent()).setup().get();
        // the check may listen for a while (CheckTimeoutTask on a java.util.Timer): wait until the screen finishes
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more drain delivers any writes posted as the screen finished.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recountsAfterDrinksAreDeleted() throws InterruptedException {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        // Database and auth are reset so that state from other tests cannot leak in. The sign-in
        // makes u1 the current user the screen reads.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("u1");
        DateTime first = new DateTime().minusDays(10);
        // goalAndProfile writes the profile and target from the first day on. The assertions need
        // a target above 1500 and at most 2000.
        AchievementsSectionTest.goalAndProfile(user, first);
        // goal reached on days 0, 1 and 3; day 2 is short
        user.child("drnk-i").child(DateKeys.dayKey(first)).setValue(2100L);
        user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(1))).setValue(2000L);
        user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(2))).setValue(1500L);
        user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(3))).setValue(2500L);
        ShadowLooper.idleMainLooper();

        recount();
        assertEquals(3L, read(user.child("prf").child("flg").child("achGls")));
        // Each goal day in avmt-gls holds the running count, so day 3, the third goal day, stores
        // 3.
        assertEquals(3L, read(user.child("avmt-gls").child(DateKeys.dayKey(first.plusDays(3)))));

        // the drinks of day 1 are deleted: one goal less, day 3 is now the second
        user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(1))).removeValue();
        ShadowLooper.idleMainLooper();
        recount();
        assertEquals(2L, read(user.child("prf").child("flg").child("achGls")));
        // -1 means the node is gone: the recount removed the entry of a day that no longer reaches
        // the goal.
        assertEquals(-1L, read(user.child("avmt-gls").child(DateKeys.dayKey(first.plusDays(1)))));
        // Day 3 drops from 3 to 2 because day 1 no longer counts before it.
        assertEquals(2L, read(user.child("avmt-gls").child(DateKeys.dayKey(first.plusDays(3)))));
    }
}
