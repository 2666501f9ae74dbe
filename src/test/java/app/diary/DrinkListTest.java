/*
 * todaysList seeds two drinks (250 and 400 million, 650_000_000 in all), launches, and moves
 * today's inner pager to page 2, the drink list. The tap test clicks the first row and reads the
 * activity intent Robolectric recorded. The swipe test calls the list's SwipeCallback directly. It
 * then runs DrinkLogCrudService by hand from the intent it started, because Robolectric only
 * records started services. The service works off the main thread, so totals are awaited with real
 * sleeps through total(). total() runs only looper work that is already due, so the undo row's
 * timer cannot expire during the wait.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The day's drink list (inner page 2): it lists the day's drinks; tapping one opens it in the drink
 * editor; swiping one away deletes it from the day (the total goes down) while its row turns into
 * the undo row, whose undo button shows and writes it back (the total is restored).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkListTest {
    @Test
    public void tapOpensTheDrinkInTheEditor() {
        DiaryDayDrinkLogsFragment list = todaysList();
        // Position 0 is the first drink in the adapter; its id is what the editor intent has to
        // carry.
        String id = list.adapter.getItem(0).getId();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row).performClick();
        Intent edit = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(CupActivity.class.getName(), edit.getComponent().getClassName());
        // The extra's key is spelled out here, so the check only passes if the app uses this same
        // key.
        assertEquals(id, edit.getStringExtra("com.zalrano.hydrocoach.drinklogid"));
    }

    @Test
    public void swipeDeletesAndUndoRestores() {
        DateTime start = new DateTime().withTimeAtStartOfDay();
        DiaryDayDrinkLogsFragment list = todaysList();
        MainActivity main = (MainActivity) list.getActivity();
        DiaryDayFragment today = (DiaryDayFragment) main.diaryFragment.getCurrentPage();
        // the two drinks and the list's trailing placeholder row
        assertEquals(3, list.adapter.getItemCount());

        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        // The expected total after the delete is 650_000_000 minus this amount, whichever of the
        // two drinks sorts first.
        long amount = list.adapter.getItem(0).getAmount();
        // the services the start left behind (widgets, notifications) are not this test's
        shadowOf(main.getApplication()).clearStartedServices();
        // The swipe is triggered by calling onSwiped with the row and the direction value 4,
        // skipping the touch gesture itself.
        new SwipeCallback(list).onSwiped(row, 4);
        // Because of the clear above, the next started service is the one the swipe asked for.
        Intent delete = shadowOf(main.getApplication()).getNextStartedService();
        // startCommand runs the service's command with flags 0 and start id 1, which carries out
        // the delete.
        Robolectric.buildService(DrinkLogCrudService.class, delete).create().startCommand(0, 1);
        // the undo row stays for 3 s (of the main looper's clock): wait without running that clock
        waitForTotal(start, 650_000_000L - amount);
        assertEquals(Long.valueOf(650_000_000L - amount), total(start));
        // The day page already dropped the deleted drink, while the adapter keeps it at position 0
        // as a selected row, the undo row.
        assertEquals(1, today.drinkLogs.size());
        assertTrue(list.adapter.isSelected(list.adapter.getItem(0)));

        // 100 ms of looper time lets the undo row lay out and stays well inside its 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View undo = list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button);
        assertTrue(undo.isShown());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restore = shadowOf(main.getApplication()).getNextStartedService();
        // The undo click is not required to start a service; when it does, that service is run so
        // the restore is written.
        if (restore != null) {
            Robolectric.buildService(DrinkLogCrudService.class, restore).create().startCommand(0, 1);
        }
        // The total goes back to 650_000_000 only once the drink's amount is written back.
        waitForTotal(start, 650_000_000L);
        // Only now is the clock moved on by 2 s, so reloads finish before the total and the day's
        // list are checked.
        DiaryFlow.idle();
        assertEquals(Long.valueOf(650_000_000L), DiaryFlow.totalOf(start));
        assertEquals(2, today.drinkLogs.size());
    }

    /** Today's drink list (inner page 2) with a 250 ml drink at 7:00 and a 400 ml one at 8:00. */
    private static DiaryDayDrinkLogsFragment todaysList() {
        DiaryFlow.signedInWithGoal();
        DateTime start = new DateTime().withTimeAtStartOfDay();
        DiaryFlow.drink(start.plusHours(7), 250_000_000L);
        DiaryFlow.drink(start.plusHours(8), 400_000_000L);
        DiaryDayFragment today = DiaryFlow.shownDay(DiaryFlow.launch());
        today.pager.setCurrentItem(2, false);
        DiaryFlow.idle();
        return (DiaryDayDrinkLogsFragment) today.getPageAt(2);
    }

    /** The day's total, read by running only what is due on the main looper (its clock stays). */
    private static Long total(DateTime day) {
        // One-element array so the listener can set the result; null means no total is stored for
        // the day.
        final Long[] total = {null};
        DiaryFlow.user().child("drnk-i").child(DateKeys.dayKey(day)).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        total[0] = snapshot.getValue(Long.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // idle() runs only tasks already due and leaves the clock where it is, unlike
        // DiaryFlow.idle, which moves it on 2 s.
        shadowOf(Looper.getMainLooper()).idle();
        return total[0];
    }

    /** The drink-log service works on its own thread: waits (up to 10 s) for the day's total. */
    private static void waitForTotal(DateTime day, long expected) {
        // Stops as soon as the total matches, or after 200 rounds of 50 ms; it never fails by
        // itself, so the assertion after each call is what reports a wrong total.
        for (int i = 0; i < 200 && !Long.valueOf(expected).equals(total(day)); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
