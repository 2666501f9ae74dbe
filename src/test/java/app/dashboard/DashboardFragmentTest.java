/*
 * Seeds drinks, goals and cups for a signed-in user, builds MainActivity with a DashboardFragment
 * added, and waits for the fragment's summary. It then compares the card texts with values the
 * test recomputes itself. setUp configures the purchase library, resets the database and signs in.
 * Each test writes its own drink or cup nodes first and then calls showSection, which adds the
 * goal nodes and profile and polls until summary is set.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.format.DayLabelFormatter;
import app.reminder.AnalyticsLogger;
import app.util2.AppUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;

import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import units.UnitConverter;
import units.UnitType;

/**
 * The statistics section: with drinks on several days (users/&lt;uid&gt;/drnk-i) and a daily
 * target (trgt-i), the cards show the last seven days' average amount and average percent as the
 * dashboard task computes them (the days from the first drink on, each day's percent capped at 100).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private DatabaseReference user;

    @Before
    public void setUp() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("dash-user", "Dash", "dash@example.invalid");
        user = FirebaseDatabase.getInstance().getReference("users").child("dash-user");
    }

    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    @Test
    public void sectionShowsTheWeeksAverages() throws Exception {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        long target = 2_000_000_000L;
        long[] amounts = {1_500_000_000L, 0L, 2_500_000_000L, 0L, 2_000_000_000L}; // 5 .. 1 days ago
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                // Index i is 5 - i days ago, so index 0 is five days ago and index 4 is yesterday;
                // zero amounts get no node.
                user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(5 - i))).setValue(amounts[i]);
            }
        }
        DashboardFragment fragment = showSection(target);
        MainActivity activity = (MainActivity) fragment.getActivity();

        // counted: the day of the first drink up to today, six days
        long total = 0;
        int percentSum = 0;
        for (long stored : amounts) {
            // Every stored amount, zero days included, is converted to metric before it is summed;
            // the five entries run from the first drink to yesterday.
            long amount = UnitConverter.convert(UnitType.METRIC, stored);
            total += amount;
            percentSum += Math.min(100, AppUtils.getBalanceOfDay(amount, UnitConverter.convert(UnitType.METRIC, target)));
        }
        // Today is the sixth counted day. Its percent comes from the session's goal result, not
        // from a stored amount, and is capped at 100 like the others.
        percentSum += Math.min(100, AnalyticsLogger.getState().getGoalResult().progressPercent);
        // Worked through: the stored amounts sum to 6_000_000_000 over six days, and the assertion
        // below expects the converted integer average to be 1_000_000_000, shown as 1l; the
        // percent is also an integer division.
        long average = total / 6;
        int percent = percentSum / 6;

        assertEquals(String.format(Locale.getDefault(), "%d%%", percent), fragment.thirdText.getText().toString());
        assertEquals(1_000_000_000L, average); // one litre: value and its unit share the line
        assertEquals("1l", fragment.fourthValue.getText().toString());
        // The title names seven days, the window that the averages cover.
        assertEquals(activity.getString(R.string.history_title, "7"), fragment.secondaryText.getText().toString());
    }

    /**
     * The weekday footer names the days as the bars colour them. The goal reached only
     * on yesterday's weekday (yesterday and eight days ago) and nothing drunk on the other days:
     * those are the days of too little, yesterday's weekday is the best.
     */
    @Test
    public void weekdayFooterMatchesTheColours() throws Exception {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        long target = 2_000_000_000L;
        // Eight days ago and yesterday share a weekday, so that weekday alone meets the goal,
        // twice, and every other weekday has no drink.
        user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(8))).setValue(target);
        user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(1))).setValue(target);
        DashboardFragment fragment = showSection(target);

        String footer = fragment.footerText.getText().toString();
        // Only the end of the footer is checked: it must close with the over-goal sentence naming
        // yesterday's weekday.
        assertTrue(footer, footer.endsWith(fragment.getString(R.string.mod_footer_over1, DayLabelFormatter.getDayName(today.minusDays(1).getDayOfWeek()))));
    }

    /**
     * The most-used cups card: three cups used 7, 4 and 2 times; each column shows its own
     * cup's amount, title and rank, under that cup's icon.
     */
    @Test
    public void cupsCardShowsEachCupInItsOwnColumn() throws Exception {
        String[] titles = {"Mug", "Glass", "Bottle"};
        long[] amounts = {300_000_000L, 250_000_000L, 500_000_000L};
        // Distinct use counts fix the ranking at 7, 4, 2, so cup c0 must fill column 0 with rank
        // 1.
        long[] uses = {7L, 4L, 2L};
        for (int i = 0; i < 3; i++) {
            java.util.Map<String, Object> cup = new java.util.HashMap<>();
            cup.put("ttl", titles[i]);
            cup.put("amt", amounts[i]);
            cup.put("use", uses[i]);
            user.child("cps").child("c" + i).setValue(cup);
        }
        DashboardFragment fragment = showSection(2_000_000_000L);

        for (int i = 0; i < 3; i++) {
            // Only TextView children are collected, which skips each column's icon and leaves the
            // texts in the order amount, title, rank.
            android.view.ViewGroup column = (android.view.ViewGroup) fragment.cardRow.getChildAt(i);
            java.util.List<String> texts = new java.util.ArrayList<>();
            for (int j = 0; j < column.getChildCount(); j++) {
                if (column.getChildAt(j) instanceof android.widget.TextView) {
                    texts.add(((android.widget.TextView) column.getChildAt(j)).getText().toString());
                }
            }
            // The expected amount is formatted with the fragment's own unitSystem, so it matches
            // whatever unit the card uses.
            String amount = new units.AmountFormatter(fragment.unitSystem).format(amounts[i]);
            assertEquals(java.util.Arrays.asList(amount, titles[i], (i + 1) + "."), texts);
        }
    }

    /** A daily goal of target since 20 days ago; the statistics section once its task has shown the summary. */
    private DashboardFragment showSection(long target) throws Exception {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // Both goal nodes start twenty days back, before any drink these tests write (eight days
        // back at most), so every counted day has the target.
        user.child("trgt-i").child(DateKeys.dayKey(today.minusDays(20))).setValue(target);
        // the daily goal the app's gate reads (users/<uid>/trgt)
        java.util.Map<String, Object> goal = new java.util.HashMap<>();
        goal.put("sm", target);
        user.child("trgt").child(DateKeys.dayKey(today.minusDays(20))).setValue(goal);
        // the settings node every user with a goal has (users/<uid>/prf)
        java.util.Map<String, Object> profile = new java.util.HashMap<>();
        profile.put("gndr", 1);
        user.child("prf").child("prof").setValue(profile);
        ShadowLooper.idleMainLooper();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment fragment = new DashboardFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Up to 500 rounds of idling plus a 10 ms real sleep, about 5 s in all, for the background
        // work that sets summary. The final idle then runs whatever its completion posted.
        for (int i = 0; i < 500 && fragment.summary == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment.summary);
        return fragment;
    }
}
