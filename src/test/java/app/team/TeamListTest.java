/*
 * Puts the signed-in user's own public record and one friend's into the fake database, then adds
 * TeamFragment to a MainActivity and waits for its adapter to load. The check covers the adapter's
 * item list, the friend's Challenge at adapter position 2, and the row view bound there after a
 * manual layout. That row's percent text and progress bar must both show 1500 of 2000.
 */
package app.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProgressItemHolder;
import app.drink.DrinkTypes;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The team section (TeamFragment with IntakeAdapter): a friend under pub/frnds/&lt;uid&gt; whose public
 * record (pub/users/&lt;friend&gt;) holds 1500 of 2000 drunk today shows in the list with 75%.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest {
    @Before
    public void setUp() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("team-user", "Ann", "ann@example.invalid");
    }

    @After
    public void tearDown() {
        // Signs out and empties the database so no record leaks into the next test.
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    private static Map<String, Object> member(String name, long target, long intake) {
        Map<String, Object> m = new HashMap<>();
        m.put(Challenge.NAME_KEY, name);
        m.put(Challenge.TARGET_KEY, target);
        m.put(Challenge.INTAKE_KEY, intake);
        m.put(Challenge.LAST_UPDATED_AT_KEY, System.currentTimeMillis());
        return m;
    }

    @Test
    public void friendShowsWithTodaysPercentage() throws Exception {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The signed-in user's own record, at 500 of 2000.
        root.child("pub/users/team-user").setValue(member("Ann", 2000L, 500L));
        root.child("pub/users/friend-1").setValue(member("Bob", 2000L, 1500L));
        // the friend entry carries the friend type code (DrinkTypes value of 2)
        root.child("pub/frnds/team-user/friend-1").setValue(DrinkTypes.getValueOf(2));
        ShadowLooper.idleMainLooper();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TeamFragment fragment = new TeamFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Sleeps between idles so work finishing off the main thread can post back. The loop stops
        // once the adapter exists and holds an item, and gives up after 300 rounds, about three
        // seconds of sleep.
        for (int i = 0; i < 300 && (fragment.adapter == null || fragment.adapter.itemsList.size() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(1, fragment.adapter.itemsList.size());
        // The single friend sits at adapter position 2, so both lookups use 2 while itemsList has
        // one entry.
        Challenge friend = fragment.adapter.getChallenge(2);
        assertNotNull(friend);
        assertEquals("Bob", Challenge.getNameSafely(friend));

        RecyclerView list = fragment.list;
        list.measure(0, 0);
        // RecyclerView binds view holders only during layout; without measure and layout, the
        // lookup below finds no holder.
        list.layout(0, 0, 1080, 1920);
        ProgressItemHolder row = (ProgressItemHolder) list.findViewHolderForAdapterPosition(2);
        assertNotNull(row);
        // 1500 / 2000 = 75%.
        assertEquals("75%", ((TextView) row.percentText).getText().toString());
        assertEquals(75, row.progressBar.getProgress());
    }
}
