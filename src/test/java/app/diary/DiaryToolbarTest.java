/*
 * Both tests act on real views by clicks and then check the state of the outer pager and of the
 * started screens. The date test taps the title, sets yesterday on the DatePickerDialog that
 * Robolectric reports as the latest dialog, and confirms. It then waits with shownDay for the page
 * at 1998, one before today's 1999, and checks its 300_000_000 total. The button test pages to
 * 1998 directly and clicks the day's floating button. It builds an IntakeActivity from the intent
 * Robolectric recorded and checks which day it was given.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's diary toolbar: a tap on the day's title opens a date picker and the picked date
 * moves the pager to that day's page; the floating button opens the intake screen for the day that
 * is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryToolbarTest {
    @Test
    public void pickedDateMovesThePagerToThatDay() {
        DiaryFlow.signedInWithGoal();
        DateTime yesterday = new DateTime().minusDays(1).withTimeAtStartOfDay();
        DiaryFlow.drink(yesterday.plusHours(12), 300_000_000L);
        MainActivity main = DiaryFlow.launch();
        DiaryFlow.shownDay(main);

        main.binding.title.performClick();
        // The latest dialog shown is taken to be the picker opened by the title tap; the cast
        // fails if something else was shown last.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // DatePicker months count from 0 while Joda's count from 1, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        // Confirming through the positive button makes the picker deliver the chosen date, as a
        // user's tap would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DiaryDayFragment shown = DiaryFlow.shownDay(main);
        assertEquals(1998, main.diaryFragment.viewPager.getCurrentItem());
        // Date-only comparison: the page's day start is cut to midnight before it is compared with
        // yesterday's midnight.
        assertEquals(yesterday, shown.getDay().startOfToday.withTimeAtStartOfDay());
        assertEquals(300_000_000L, shown.getTime());
    }

    @Test
    public void floatingButtonOpensIntakeForTheShownDay() {
        DiaryFlow.signedInWithGoal();
        MainActivity main = DiaryFlow.launch();
        DiaryFlow.shownDay(main);
        // Moves straight to yesterday's page without a smooth scroll; shownDay then waits for that
        // page to finish loading.
        main.diaryFragment.viewPager.setCurrentItem(1998, false);
        DiaryDayFragment yesterday = DiaryFlow.shownDay(main);

        yesterday.fabView.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the intake screen is built from it by hand.
        Intent intake = shadowOf(main).getNextStartedActivity();
        assertNotNull(intake);
        assertEquals(IntakeActivity.class.getName(), intake.getComponent().getClassName());
        IntakeActivity screen = Robolectric.buildActivity(IntakeActivity.class, intake).setup().get();
        DiaryFlow.idle();
        // The intake screen must carry the day that was shown (yesterday), not today, compared by
        // date only.
        assertEquals(new DateTime().minusDays(1).withTimeAtStartOfDay(), screen.dayInfo.startOfToday.withTimeAtStartOfDay());
    }
}
