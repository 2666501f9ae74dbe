/*
 * Seeds two drinks for today and opens today's day page, then takes its inner page 1. It redraws
 * that page directly and idles, so the chart's goal and intake fields are set before they are
 * read. The goal must be DiaryFlow.GOAL and the intake 500 + 250 million = 750_000_000.
 */
package app.diary;

import static org.junit.Assert.assertEquals;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day's progress pie page (inner page 1 of today): the pie is drawn with the day's goal and
 * the amount drunk so far.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryPieTest {
    @Test
    public void pieShowsIntakeAgainstGoal() {
        DiaryFlow.signedInWithGoal();
        DateTime start = new DateTime().withTimeAtStartOfDay();
        DiaryFlow.drink(start.plusHours(7), 500_000_000L);
        DiaryFlow.drink(start.plusHours(8), 250_000_000L);

        MainActivity main = DiaryFlow.launch();
        DiaryDayFragment today = DiaryFlow.shownDay(main);
        DiaryDayPieFragment pie = (DiaryDayPieFragment) today.getPageAt(1);
        // Calling the update directly does not depend on the inner page having been scrolled into
        // view first.
        pie.updateDisplay(false);
        DiaryFlow.idle();

        assertEquals(DiaryFlow.GOAL, pie.pieChart.goal);
        assertEquals(750_000_000L, pie.pieChart.intake);
    }
}
