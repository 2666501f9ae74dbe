/*
 * Checks the AnalyticsLogger session against a fake signed-in user. It must report ready only once
 * the looper has delivered the user's data, notify its listeners in registration order, and give a
 * late registrant only the ready call. A redirecting screen must drop out and block the rest until
 * it registers again. A second test moves the Joda clock across midnight and checks that a goal
 * written for the new day is picked up.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dates.DateKeys;

/** The session becomes ready only with the user's data loaded, and tells its listeners in registration order. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    /**
     * Records each callback into a shared log as name:event, so one list shows the order across
     * all listeners; onStart2 is logged as ready, onStop2 as updated, and data events log the
     * snapshot's key.
     */
    private static final class Recorder implements Listener {
        final String name;
        final List<String> log;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override public void onStart2() { log.add(name + ":ready"); }
        @Override public void onStop2() { log.add(name + ":updated"); }
        @Override public void handleEvent(DataSnapshot snapshot) { log.add(name + ":" + snapshot.getKey()); }
        @Override public void onUpdate(FirebaseUser user) { log.add(name + ":user"); }
        @Override public void onRemove(FirebaseUser user) { log.add(name + ":removed"); }
    }

    @Test
    public void readyAfterLoadAndListenersInRegistrationOrder() {
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("u1");
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2500L);
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        user.child("prf").child("prof").setValue(profile);
        ShadowLooper.idleMainLooper();

        List<String> log = new ArrayList<>();
        AnalyticsLogger.register("first", new Recorder("first", log));
        AnalyticsLogger.register("second", new Recorder("second", log));
        // Registering alone does not load anything; the data arrives only when the looper runs.
        assertFalse(AnalyticsLogger.isReady());

        ShadowLooper.idleMainLooper();
        assertTrue(AnalyticsLogger.isReady());
        assertTrue(AnalyticsLogger.isIntroDone());
        // the latest goal up to today counts
        assertTrue(AnalyticsLogger.isGoalSet());
        // Each phase runs through all listeners before the next one starts: every user callback
        // first, then every ready callback.
        assertEquals(Arrays.asList("first:user", "second:user", "first:ready", "second:ready"), log);

        log.clear();
        AnalyticsLogger.register("third", new Recorder("third", log));
        ShadowLooper.idleMainLooper();
        // A listener added after the session is ready gets only the ready callback, not the user
        // one.
        assertEquals(Arrays.asList("third:ready"), log);

        // a redirecting screen stops listening and blocks the others until the next one registers
        log.clear();
        AnalyticsLogger.beginRedirect("first");
        assertTrue(AnalyticsLogger.isBlocked());
        Map<String, Object> cup = new HashMap<>();
        cup.put("amt", 250L);
        user.child("cps").child("c1").setValue(cup);
        ShadowLooper.idleMainLooper();
        // The blocked first listener gets neither the cps event nor the update that follows it.
        assertEquals(Arrays.asList("second:cps", "third:cps", "second:updated", "third:updated"), log);
        // One cup, c1, has been loaded into the state.
        assertEquals(1, AnalyticsLogger.getState().entryMap.size());
        log.clear();
        AnalyticsLogger.register("first", new Recorder("first", log));
        assertFalse(AnalyticsLogger.isBlocked());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first:ready"), log);

        // signing out leaves a ready session without a user: the intro is due again
        log.clear();
        FirebaseAuth.getInstance().signOut();
        ShadowLooper.idleMainLooper();
        assertTrue(AnalyticsLogger.isReady());
        assertFalse(AnalyticsLogger.isIntroDone());
        // Registering first again moved it behind second and third, so the sign-out callbacks now
        // run in that order.
        assertEquals(Arrays.asList("second:user", "third:user", "first:user", "second:ready", "third:ready", "first:ready"), log);
    }

    @Test
    public void goalStoredAfterMidnightLoads() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().resetForTests();
        // Fixes Joda's clock ten minutes before midnight; the finally block restores the system
        // clock so later tests are unaffected.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 10, 23, 50).getMillis());
        try {
            FirebaseAuth.signInForTests("u2", "Ann", "ann@example.invalid");
            AnalyticsLogger.register("first", new Recorder("first", new ArrayList<String>()));
            ShadowLooper.idleMainLooper();
            // No goal has been written for this user, so none is set yet.
            assertFalse(AnalyticsLogger.isGoalSet());

            // the app stays open past midnight and the new day's goal is stored
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 11, 0, 10).getMillis());
            Map<String, Object> target = new HashMap<>();
            target.put("sm", 2500L);
            FirebaseDatabase.getInstance().getReference().child("users").child("u2").child("trgt")
                    .child(DateKeys.dayKey(new DateTime())).setValue(target);
            AnalyticsLogger.getState(); // as a screen reads it
            ShadowLooper.idleMainLooper();
            // The new day's goal must be seen after that read and one looper pass, without
            // registering again.
            assertTrue(AnalyticsLogger.isGoalSet());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
