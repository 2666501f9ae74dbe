/*
 * Checks the achievements fragment against data seeded into the in-memory database in two cases:
 * seven goal days recounted by the checker activity, and a user with a goal but no drinks. setUp
 * configures the purchase library through its startup initializer, resets database and auth and
 * signs in a fixed user; tearDown resets both again. goalAndProfile is the shared seeding helper
 * that AchievementTapTest also calls.
 */
package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import achievement.AchievementTable;

import app.reminder.AnalyticsLogger;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import dates.DateKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Goals met on seven days: the recount (AchievementCheckerActivity) stores seven reached goals, and
 * the achievements section lists an achievement row for every goal of AchievementTable up to seven.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsSectionTest {
    @Before
    public void setUp() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("ach-user", "Ann", "ann@example.invalid");
    }

    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    @Test
    public void sevenGoalDaysListTheirAchievements() {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("ach-user");
        DateTime first = new DateTime().minusDays(10);
        AchievementsSectionTest.goalAndProfile(user, first);
        for (int day = 0; day < 7; day++) {
            // Day amounts run 2000, 2100 and so on up to 2600, so all seven reach the 2000 target.
            user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(day))).setValue(2000L + day * 100L);
        }
        ShadowLooper.idleMainLooper();

        // The recount must run and idle before the section is added, so the stored count is there
        // when the fragment loads.
        Robolectric.buildActivity(AchievementCheckerActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AchievementsFragment fragment = new AchievementsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        // baseCount must equal the seven goal days recounted above.
        assertEquals(7, fragment.adapter.baseCount);
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        List<Integer> listed = new ArrayList<>();
        // Collects the second value of every pair whose first value is 4; these are compared with
        // the table's goals below.
        for (Object item : fragment.adapter.items) {
            Pair pair = (Pair) item;
            if (((Integer) pair.first) == 4) {
                listed.add((Integer) pair.second);
            }
        }
        int expected = 0;
        for (int goal : AchievementTable.achievementGoals) {
            // Every table goal of at most 7 must be listed. If nothing was listed, every check is
            // skipped and expected stays 0, so the last assertion fails instead.
            if (goal <= 7 && !listed.isEmpty()) {
                assertTrue("goal " + goal + " listed in " + listed, listed.contains(goal));
                expected++;
            }
        }
        assertTrue(expected > 0);
    }

    @Test
    public void noGoalDaysShowTheEmptyViewAgainWhenTheViewIsRecreated() {
        AchievementsSectionTest.goalAndProfile(FirebaseDatabase.getInstance().getReference().child("users").child("ach-user"), new DateTime().minusDays(10));
        // the session holder drops what an earlier test loaded
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AchievementsFragment fragment = new AchievementsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Detaching and reattaching destroys and recreates the fragment's view but keeps the
        // fragment, so emptyView must belong to the new layout.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();

        assertTrue("the empty view is not in the new layout", fragment.emptyView.isShown());
    }

    /** A 2000 goal from the first day on and a profile (gender 1). */
    static void goalAndProfile(DatabaseReference user, DateTime first) {
        // Both goal nodes are keyed by the first day's key, so the goal holds from that day; the
        // map form carries the amount under sm.
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2000L);
        user.child("trgt").child(DateKeys.dayKey(first)).setValue(target);
        user.child("trgt-i").child(DateKeys.dayKey(first)).setValue(2000L);
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        user.child("prf").child("prof").setValue(profile);
    }
}
