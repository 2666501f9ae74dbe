/*
 * Runs the main screen under Robolectric with one drink stored before launch. Each later drink is
 * logged while that same activity is stopped, and then the activity is restarted, so the resumed
 * screen takes it as the drink just added. After each step the test looks up the
 * "goal-reached-frag" tag in the pie page's fragment manager.
 */
package app.diary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A drink that takes the day's total over the goal shows the goal-reached dialog once the pie has
 * drawn it (the pie animates when the main screen comes back from the intake screen, which hands
 * the drink's key to the diary); a further drink on the same day does not show it again.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalReachedDialogTest {
    @Test
    public void dialogOnceWhenADrinkReachesTheGoal() {
        DiaryFlow.signedInWithGoal();
        DateTime start = new DateTime().withTimeAtStartOfDay();
        // This first drink, at 07:00 today, must stay below the goal, because the check after
        // launch expects no dialog yet.
        DiaryFlow.drink(start.plusHours(7), 1_800_000_000L);
        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        DiaryDayPieFragment pie = (DiaryDayPieFragment) today.getPageAt(1);
        assertNull(pie.getFragmentManager().findFragmentByTag("goal-reached-frag"));

        // Adding 300_000_000 to the 1_800_000_000 already logged is what the test expects to first
        // reach the goal, so the dialog must be present now.
        loggedFromIntakeScreen(300_000_000L);
        Fragment shown = pie.getFragmentManager().findFragmentByTag("goal-reached-frag");
        assertNotNull(shown);
        ((DialogFragment) shown).dismiss();
        // The dismissal is committed as queued fragment work, and draining the looper here
        // finishes it before the next drink.
        DiaryFlow.idle();

        loggedFromIntakeScreen(200_000_000L);
        assertNull(pie.getFragmentManager().findFragmentByTag("goal-reached-frag"));
    }

    /** The main screen is left for the intake screen, which logs a drink now; then it is back. */
    private static void loggedFromIntakeScreen(long amount) {
        DiaryFlow.screen.pause().stop();
        // The key is set while the screen is stopped, so on resume the diary takes this drink as
        // the one to animate.
        AnalyticsLogger.getInstance().lastAddedDrinkKey = DiaryFlow.drink(new DateTime(), amount);
        DiaryFlow.screen.restart().resume();
        // The result is dropped; the call is made only on the restarted activity before the looper
        // is drained.
        DiaryFlow.shownDay(DiaryFlow.screen.get());
        DiaryFlow.idle();
    }
}
