/*
 * Opens the statistics pager in week mode for a free user who has day totals stored, and checks
 * both the current week's page and the page before it. The data is written and the looper idled
 * before the activity is built, so it is in the database when the screen reads it. The week stats
 * load asynchronously, so the test polls until they appear. The current page must show seven days
 * starting on Monday and a chart with seven bars. The earlier page must be locked, with the
 * paywall dialog open.
 */
package com.zalrano.hydrocoach.ui.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.dashboard.StatisticPage;
import app.series.ChartSeries;
import app.stats.DayRecord;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dates.DateKeys;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import units.UnitConverter;
import units.UnitType;

/**
 * The period pager opened on weeks (as the dashboard's week button opens it): the page shown is
 * the current week, Monday to Sunday, with the day totals of users/&lt;uid&gt;/drnk-i; a free user
 * has this week and the locked week before.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticWeekPageTest {
    /**
     * Reference to this test user's node, set up again before each test.
     */
    private DatabaseReference user;

    @Before
    public void setUp() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("week-user", "Week", "week@example.invalid");
        // tearDown resets auth and the database, so the next test starts signed out and with no
        // data.
        user = FirebaseDatabase.getInstance().getReference("users").child("week-user");
    }

    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    @Test
    public void weekPageShowsTheDaysOfTheWeek() throws Exception {
        // In Joda, day 1 is Monday, so this moves to the current week's Monday at midnight, the
        // first day of the page.
        DateTime monday = new DateTime().withDayOfWeek(1).withTimeAtStartOfDay();
        user.child("drnk-i").child(DateKeys.dayKey(monday)).setValue(1_000_000_000L);
        // Three days before Monday is the Friday of the previous week, so this total belongs to
        // the locked page, not the current one.
        user.child("drnk-i").child(DateKeys.dayKey(monday.minusDays(3))).setValue(3_000_000_000L);
        user.child("trgt-i").child(DateKeys.dayKey(monday.minusDays(20))).setValue(2_000_000_000L);
        // the daily goal the app's gate reads (users/<uid>/trgt)
        java.util.Map<String, Object> goal = new java.util.HashMap<>();
        goal.put("sm", 2_000_000_000L);
        user.child("trgt").child(DateKeys.dayKey(monday.minusDays(20))).setValue(goal);
        // the settings node every user with a goal has (users/<uid>/prf)
        java.util.Map<String, Object> profile = new java.util.HashMap<>();
        profile.put("gndr", 1);
        user.child("prf").child("prof").setValue(profile);
        ShadowLooper.idleMainLooper();

        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class,
                StatisticActivity.createIntent(RuntimeEnvironment.getApplication(), 20, 20, 20)).setup().get();
        ShadowLooper.idleMainLooper();

        // Two pages, last week and this week, with the current week at the last index, 1.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        StatisticPage page = activity.getFragmentAt(activity.pager.getCurrentItem());
        // Polls up to 500 times, idling the looper and sleeping 10 ms each time, about five
        // seconds at most. If the stats never arrive, the assertNotNull below fails.
        for (int i = 0; i < 500 && page.weekStats == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();

        assertNotNull(page.weekStats);
        assertEquals(7, page.getDayCount());
        for (int day = 1; day <= 7; day++) {
            // getDayStats is indexed from 1, Monday, to 7, Sunday, so day d must carry Monday plus
            // d − 1 days.
            DayRecord record = (DayRecord) page.getDayStats(day);
            assertEquals(monday.plusDays(day - 1), record.date);
        }
        // Monday's stored total, converted to the metric unit, is what the first day must show.
        assertEquals(UnitConverter.convert(UnitType.METRIC, 1_000_000_000L), ((DayRecord) page.getDayStats(1)).amount);
        assertEquals(View.VISIBLE, page.chart.getVisibility());
        ChartSeries bars = page.chart.getData().get(0);
        assertEquals(7, bars.getEntryCount());
        assertTrue(activity.titleText.getText().toString().length() > 0);

        // the week before stays locked for a free user: no data, the paywall prompt instead
        activity.pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        StatisticPage lastWeek = activity.getFragmentAt(0);
        assertTrue(lastWeek.locked);
        assertEquals(null, lastWeek.weekStats);
        assertEquals(View.VISIBLE, lastWeek.emptyView.getVisibility());
        // The activity's dialog is the paywall prompt shown for a locked week.
        assertTrue(activity.dialog.isShowing());
    }
}
