package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The day's drink list (inner page 2): it lists the day's drinks; swiping one away deletes it from
 * the day (the total goes down), and its undo button writes it back (the total is restored).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkListTest {
    @Test
    public void swipeDeletesAndUndoRestores() {
        DiaryFlow.signedInWithGoal();
        DateTime start = new DateTime().withTimeAtStartOfDay();
        DiaryFlow.drink(start.plusHours(7), 250_000_000L);
        DiaryFlow.drink(start.plusHours(8), 400_000_000L);
        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        today.pager.setCurrentItem(2, false);
        DiaryFlow.idle();
        DiaryDayDrinkLogsFragment list = (DiaryDayDrinkLogsFragment) today.getPageAt(2);
        // the two drinks and the list's trailing placeholder row
        assertEquals(3, list.adapter.getItemCount());

        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        long amount = list.adapter.getItem(0).getAmount();
        new SwipeCallback(list).onSwiped(row, 4);
        Intent delete = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(DrinkLogCrudService.class, delete).create().startCommand(0, 1);
        waitForTotal(start, 650_000_000L - amount);
        assertEquals(Long.valueOf(650_000_000L - amount), DiaryFlow.totalOf(start));
        assertTrue(list.adapter.isSelected(list.adapter.getItem(0)));

        View undo = row.itemView.findViewById(R.id.delete_button);
        undo.performClick();
        Intent restore = shadowOf(main.getApplication()).getNextStartedService();
        if (restore != null) {
            Robolectric.buildService(DrinkLogCrudService.class, restore).create().startCommand(0, 1);
        }
        waitForTotal(start, 650_000_000L);
        assertEquals(Long.valueOf(650_000_000L), DiaryFlow.totalOf(start));
        assertEquals(2, today.drinkLogs.size());
    }

    /** The drink-log service works on its own thread: waits (up to 10 s) for the day's total. */
    private static void waitForTotal(DateTime day, long expected) {
        for (int i = 0; i < 200 && !Long.valueOf(expected).equals(DiaryFlow.totalOf(day)); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
