/*
 * Seeds goals met on three consecutive days, runs the achievement recount activity, then adds the
 * achievements fragment to the main screen and taps the row for achievement 2. The intent that the
 * tap starts is checked for the id and then used to build the achievement screen, whose date line
 * must name the second goal day. ShadowLooper idles the main looper between steps, so the posted
 * database reads and view updates complete in order.
 */
package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import dates.DateKeys;


import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A tap on an achievement in the section opens its screen, which shows the day the achievement
 * was reached: goals met on three days, the second goal was reached on the second of them.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementTapTest {
    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    @Test
    public void tapOpensTheAchievementWithTheDateReached() throws InterruptedException {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        // Database and auth are reset after the initializer runs and before the user signs in.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("tap-user", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child("tap-user");
        DateTime first = new DateTime().minusDays(10);
        // Shares the seeding of AchievementsSectionTest: a 2000 target from the first day on, plus
        // a profile.
        AchievementsSectionTest.goalAndProfile(user, first);
        for (int day = 0; day < 3; day++) {
            // 2200 on each of the three days exceeds the 2000 target, so every day counts as a
            // goal met.
            user.child("drnk-i").child(DateKeys.dayKey(first.plusDays(day))).setValue(2200L);
        }
        ShadowLooper.idleMainLooper();
        // The checker activity recounts the stored days into reached achievements; it must finish
        // before the section is added, or the list has nothing to show.
        Robolectric.buildActivity(AchievementCheckerActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AchievementsFragment section = new AchievementsFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();
        ShadowLooper.idleMainLooper();
        // The pair (4, 2) is the list entry this test expects to open achievement 2; indexOf
        // returns -1 if it is absent.
        int position = section.adapter.items.indexOf(Pair.create(4, 2));
        RecyclerView list = section.recyclerView;
        // A zero measure and a 1080 by 20000 layout give the recycler room to bind rows far down
        // the list, so the holder at that position exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("achievement 2 listed at " + position, row);
        row.itemView.findViewById(R.id.container).performClick();

        // The tap's intent is captured rather than launched, and the screen below is built from
        // that same intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AchievementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("achievement_id", 0));
        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        // The expected date goes through dayKey and parseDay, so it is the start of the second
        // goal day as its stored key gives it, formatted in the screen's locale date format.
        String reached = DateFormat.getDateFormat(screen).format(DateKeys.parseDay(DateKeys.dayKey(first.plusDays(1))).getMillis());
        assertEquals(screen.getString(R.string.achievement_achieved_on, reached), screen.dateText.getText().toString());
    }
}
