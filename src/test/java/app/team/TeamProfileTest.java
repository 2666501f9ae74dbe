/*
 * Runs the team screens against the fake database with a signed-in user who has a goal and a
 * profile. Each test drives real activities and fragments. saveName fills in and saves the
 * public-name screen and waits for it to close. teamSection adds TeamFragment to a MainActivity
 * and waits for a row. read fetches a single value at a path after the looper runs. Between steps,
 * idleFor alternates looper idles with short real sleeps, for work that posts back from other
 * threads.
 */
package app.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProgressItemHolder;
import app.util4.CommonUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;

import dates.DateKeys;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The team's own screens: saving a public name gives my public profile the invite short link (made
 * by the link service from the app's own team-up link), and my later drinks reach my public record;
 * a friend's row opens the friend's progress; leaving the team marks me as quit, ends the friendships
 * on the friends' side and turns team use off, and that holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamProfileTest {
    /**
     * Taken once per test instance; every path below is relative to the database root.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    @Before
    public void setUp() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("me", "Ann", "ann@example.invalid");
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2000L);
        // A goal dated three days back plus a profile, so the session has a user with a goal when
        // the screens load.
        root.child("users/me/trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        root.child("users/me/prf/prof").setValue(profile);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    private Object read(String path) {
        // Stays "unread" if no callback arrived during the idle, so an assert can tell that case
        // apart from a stored null.
        final Object[] value = {"unread"};
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // The single-value listener fires only when the looper runs, so the value is read after
        // this idle.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /**
     * Each round is one looper idle plus 10 ms of real time, so five rounds give about 50 ms.
     */
    private static void idleFor(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static Map<String, Object> member(String name, long target, long intake) {
        Map<String, Object> m = new HashMap<>();
        m.put(Challenge.NAME_KEY, name);
        m.put(Challenge.TARGET_KEY, target);
        m.put(Challenge.INTAKE_KEY, intake);
        m.put(Challenge.LAST_UPDATED_AT_KEY, System.currentTimeMillis());
        return m;
    }

    private TeamFragment teamSection() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TeamFragment fragment = new TeamFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits up to 300 rounds until the adapter holds an item, then returns whether or not one
        // arrived.
        for (int i = 0; i < 300 && fragment.adapter.itemsList.size() == 0; i++) {
            idleFor(1);
        }
        return fragment;
    }

    /** Saves my public name on its screen, which puts me in the team. */
    private static void saveName(String text) throws InterruptedException {
        // setup() creates and resumes the name screen, and the idle lets its startup work finish
        // before typing.
        PublicNameActivity name = Robolectric.buildActivity(PublicNameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) name.findViewById(R.id.publicname_name_field)).setText(text);
        // Saving closes the screen when done; the loop waits for that, and the assert fails if it
        // has not finished within 300 rounds.
        name.findViewById(R.id.button_save).performClick();
        for (int i = 0; i < 300 && !name.isFinishing(); i++) {
            idleFor(1);
        }
        assertTrue(name.isFinishing());
    }

    @Test
    public void savedNameGivesMyProfileTheShortLink() throws InterruptedException {
        saveName("Ann Team");

        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class).setup().get();
        idleFor(5);
        // Builds the team-up link again from the application and takes the task's result, to
        // compare it with the link the profile screen shows.
        Object made = CommonUtils.buildTeamUpLink(RuntimeEnvironment.getApplication()).getResult();
        assertEquals("Ann Team", profile.nameView.getText().toString());
        assertEquals(((ShortDynamicLink) made).getShortLink().toString(), profile.linkView.getText().toString());
    }

    @Test
    public void drinksAfterTheSavedNameReachTheTeam() throws InterruptedException {
        // a free cup of 250 ml and a reminder window around now, whose drinks count for the team
        Map<String, Object> cup = new HashMap<>();
        // 250 ml in the ml times 1,000,000 scale that the public record is checked against below.
        cup.put("amt", 250_000_000L);
        cup.put("ctyp", 3050);
        root.child("users/me/cps/c1").setValue(cup);
        Map<String, Object> window = new HashMap<>();
        // Millis of the day from three hours before now to one hour after, so the current time
        // falls inside the window.
        window.put("frm", (long) new DateTime().minusHours(3).getMillisOfDay());
        window.put("to", (long) new DateTime().plusHours(1).getMillisOfDay());
        // One window for each of the seven day-of-week keys, so today has one whatever the
        // weekday.
        for (int day = 1; day <= 7; day++) {
            root.child("users/me/prf/rmdr/tms").child(DateKeys.dayOfWeekKey(day)).setValue(window);
        }
        saveName("Ann Team");

        Intent tapCups = new Intent(RuntimeEnvironment.getApplication(), IntakeActivity.class).putExtra("intake.mode", 1);
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, tapCups).setup().get();
        idleFor(5);
        GridView grid = intake.cupGrid;
        // Finds cup c1 among the adapter's items and clicks its position, passing the view the
        // adapter makes for that position.
        for (int i = 0; i < intake.cupAdapter.getCount(); i++) {
            if (intake.cupAdapter.getItem(i) != null && "c1".equals(intake.cupAdapter.getItem(i).getId())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        idleFor(5);
        // my team sees the drink: the public record keeps today's total
        assertEquals(250_000_000L, ((Number) read("pub/users/me/drnk")).longValue());
    }

    @Test
    public void friendRowOpensTheFriendsProgress() throws InterruptedException {
        // The signed-in user's record at 500 of 2000, a friend at 1500 of 2000, and a friendship
        // entry of 1 under the user's friends.
        root.child("pub/users/me").setValue(member("Ann", 2000L, 500L));
        root.child("pub/users/friend-1").setValue(member("Bob", 2000L, 1500L));
        root.child("pub/frnds/me/friend-1").setValue(1L);
        ShadowLooper.idleMainLooper();
        TeamFragment team = teamSection();
        RecyclerView list = team.list;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // After the manual layout binds it, the friend's row sits at adapter position 2.
        ProgressItemHolder row = (ProgressItemHolder) list.findViewHolderForAdapterPosition(2);
        row.itemView.findViewById(R.id.action_more).performClick();
        // The click starts the activity through the fragment's activity; Robolectric records the
        // intent instead of launching it, so the activity is built by hand next with that same
        // intent.
        Intent opened = shadowOf(team.getActivity()).getNextStartedActivity();
        assertEquals(FriendDetailActivity.class.getName(), opened.getComponent().getClassName());

        FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class, opened).setup().get();
        idleFor(5);
        assertEquals("Bob", friend.nameView.getText().toString());
        // 1500 / 2000 = 75.
        assertEquals(75, friend.progressBar.getProgress());
    }

    @Test
    public void leavingTheTeamEndsItsFriendships() throws InterruptedException {
        saveName("Ann");
        root.child("pub/users/friend-1").setValue(member("Bob", 2000L, 1500L));
        root.child("pub/frnds/me/friend-1").setValue(1L);
        // The friendship is stored in both directions, each entry with 1.
        root.child("pub/frnds/friend-1/me").setValue(1L);
        ShadowLooper.idleMainLooper();
        TeamFragment team = teamSection();
        // Sends a menu item built with the leave-team id straight to the fragment, as a menu tap
        // would.
        team.onOptionsItemSelected(new MenuBuilder(team.getContext()).add(0, R.id.action_leave_team, 0, "leave"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirms the leave in the dialog the item opened; the idle rounds after it let the
        // writes land.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(5);

        // The friend's entry for the user changes from 1 to 3, while the user's own record gets
        // quit and the user's team flag goes false.
        assertEquals(3L, ((Number) read("pub/frnds/friend-1/me")).longValue());
        assertEquals(Boolean.TRUE, read("pub/users/me/quit"));
        assertEquals(Boolean.FALSE, read("users/me/prf/flg/useTeam"));
        // the section now offers to start a team
        assertNotNull(team.noTeamView);
        assertEquals(View.VISIBLE, team.noTeamView.getVisibility());
    }
}
