/*
 * Seeds three drinks today and one yesterday, then launches the screen and waits for the first
 * loaded day page. It checks that the outer pager starts at index 1999 on today's date with three
 * entries. It then sends a hand-built sequence of touch events to the pager rather than calling
 * setCurrentItem, so the page change goes through the pager's own gesture handling. After that it
 * waits again through shownDay and checks yesterday's single drink and total.
 */
package app.diary;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page through days: the diary opens on today's page (page 1999) with today's three drinks, and
 * a finger swiped to the right pages back to yesterday with its own drink.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryPagingTest {
    @Test
    public void todayOnStartThenYesterday() {
        DiaryFlow.signedInWithGoal();
        DateTime now = new DateTime();
        // Times are fixed hours after midnight so each drink falls under the intended day key
        // whatever the current time of day.
        DiaryFlow.drink(now.withTimeAtStartOfDay().plusHours(8), 250_000_000L);
        DiaryFlow.drink(now.withTimeAtStartOfDay().plusHours(9), 300_000_000L);
        DiaryFlow.drink(now.withTimeAtStartOfDay().plusHours(10), 450_000_000L);
        // Noon of the previous day, so this drink is stored only under yesterday's key.
        DiaryFlow.drink(now.minusDays(1).withTimeAtStartOfDay().plusHours(12), 500_000_000L);

        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        assertEquals(1999, main.diaryFragment.viewPager.getCurrentItem());
        // Both sides are cut to the start of the day, so only the date is compared, not the time.
        assertEquals(now.withTimeAtStartOfDay(), today.getDay().startOfToday.withTimeAtStartOfDay());
        assertEquals(3, today.drinkLogs.size());
        // 250 + 300 + 450 million: today's total is the sum of its three drinks, 1_000_000_000.
        assertEquals(1_000_000_000L, today.getTime());

        swipeRight(main.diaryFragment.viewPager);
        DiaryDayFragment yesterday = DiaryFlow.shownDay(main);
        // After the swipe the pager should have moved one page back from today's 1999, and that
        // page holds yesterday.
        assertEquals(now.minusDays(1).withTimeAtStartOfDay(), yesterday.getDay().startOfToday.withTimeAtStartOfDay());
        assertEquals(1, yesterday.drinkLogs.size());
        assertEquals(500_000_000L, yesterday.getTime());
    }

    /** A finger drawn quickly from left to right across the middle of the view. */
    private static void swipeRight(View view) {
        long down = SystemClock.uptimeMillis();
        // The finger moves along the vertical middle so only horizontal motion is involved.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        // Ten moves of 6% of the width each, 10 ms apart, take the finger from 20% to 80% in 100
        // ms: a fast drag to the right, which shows the previous page.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.2f + step * 0.06f), y, 0));
        }
        // The finger lifts 10 ms after the last move, at the 80% point that move reached.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
    }
}
