/*
 * Drives one end-to-end scenario through Robolectric. It seeds a signed-in user's goal and cup
 * into the in-memory Firebase database and launches the main screen. It pauses that screen while
 * the intake screen records a cup tap, then resumes it and checks the achievement dialog it
 * starts. The private helpers all work on the main looper: idle advances its clock, read turns a
 * single-value listener into a synchronous lookup, and waitForDiary polls until the diary page
 * reports both of its loads. Auth and database are reset at the start of the test and again in
 * tearDown, so no user or data carries over.
 */
package app.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.startup.InitializationProvider;

import app.diary.DiaryDayFragment;
import app.diary.DiaryFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiaryAchievement;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import dates.DateKeys;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A drink that reaches the day's goal for the first time completes the first achievement: back on
 * the main screen the achievement popup opens, showing that achievement with its badge animation
 * and the confetti at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementPopupTest {
    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given span and runs every posted task that falls
        // due inside it; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Object read(DatabaseReference ref) {
        // The one-element array lets the anonymous listener hand its result back. The "unread"
        // marker stays if no callback arrives, so the caller's cast to Number then throws instead
        // of reading a quiet null.
        final Object[] value = {"unread"};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // Firebase posts listener callbacks to the main looper, so running it once delivers the
        // value before the return.
        idle(0);
        return value[0];
    }

    @Test
    public void drinkReachingTheFirstGoalShowsTheAchievementPopup() throws InterruptedException {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("popup-user", "Ann", "ann@example.invalid");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users/popup-user");
        // a 200 ml goal since 20 days ago; one free cup of 250 ml
        String since = DateKeys.dayKey(new DateTime().minusDays(20));
        Map<String, Object> target = new HashMap<>();
        // Amounts use the scale of the comment above: 200_000_000 is 200 ml, so the 250_000_000
        // cup passes the goal in a single tap.
        target.put("sm", 200_000_000L);
        user.child("trgt").child(since).setValue(target);
        // The goal is written twice, as a map under trgt and as a bare amount under trgt-i, both
        // keyed by the day the goal starts.
        user.child("trgt-i").child(since).setValue(200_000_000L);
        Map<String, Object> cup = new HashMap<>();
        cup.put("amt", 250_000_000L);
        cup.put("ctyp", 3050);
        user.child("cps/c1").setValue(cup);
        // Flushes the queued writes before any screen starts reading the tree.
        idle(0);

        // the app's start and its main screen (the diary)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        waitForDiary(main.get());

        // the intake screen: a tap on the cup reaches the goal
        main.pause().stop();
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, new Intent()
                .putExtra("intake.day", -5364666000000L).putExtra("intake.mode", 1)).setup().get();
        idle(0);
        GridView grid = intake.cupGrid;
        int position = -1;
        // Finds the adapter position of cup c1 by its id; position stays -1 if no listed item has
        // that id.
        for (int i = 0; i < intake.cupAdapter.getCount(); i++) {
            if (intake.cupAdapter.getItem(i) != null && "c1".equals(intake.cupAdapter.getItem(i).getId())) position = i;
        }
        // performItemClick goes through the grid's item-click listener as a real tap would,
        // passing the position again as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // One simulated second lets the drink save and the achievement count reach the database
        // before achGls is read.
        idle(1000);
        assertEquals(1L, ((Number) read(user.child("prf/flg/achGls"))).longValue());

        // back on the main screen the diary shows the drink and opens the popup for achievement 1
        main.restart().resume();
        waitForDiary(main.get());
        // Two further seconds let the diary post the popup start after its data loads.
        idle(2000);
        // Robolectric records started activities instead of running them, so the popup intent is
        // taken from the shadow and the dialog is built from it by hand.
        Intent popup = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AchievementDialogActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(1, popup.getIntExtra("achievement_goals", 0));

        AchievementDialogActivity dialog = Robolectric.buildActivity(AchievementDialogActivity.class, popup).setup().get();
        assertEquals(dialog.getString(new DiaryAchievement(null, 1).getTitle()), dialog.titleText.getText().toString());
        // the badge's animation (AchievementAnimationListener) has run and ended in the confetti burst
        idle(1000);
        assertFalse(dialog.animatorSet.isRunning());
        assertTrue(((KonfettiView) dialog.findViewById(R.id.konfetti)).isActive());
        // shown once: the achievement is stored as the last one shown
        assertEquals(1L, ((Number) read(user.child("prf/flg/glsAchShw"))).longValue());
        // Cancel must finish the dialog activity.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    /** The diary's shown day once its drinks and goal are loaded (its loaders time out on timer threads). */
    private static void waitForDiary(MainActivity main) throws InterruptedException {
        // Up to 200 rounds, each sleeping 20 ms of real time so the loaders' timer threads can run
        // and then advancing the looper by 100 ms. That is about 4 s of real waiting, or 20 s of
        // looper time, before the error.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            idle(100);
            DiaryFragment diary = main.diaryFragment;
            // On early rounds the fragment or its page may not exist yet, so a null counts as not
            // loaded.
            DiaryDayFragment day = diary == null ? null : (DiaryDayFragment) diary.getCurrentPage();
            if (day != null && day.drinksLoaded && day.dailyTargetLoaded) {
                return;
            }
        }
        throw new AssertionError("the diary did not load its day");
    }
}
