/*
 * Turns the date picked in the diary's date dialog into a DateTime and scrolls the parent diary to
 * it. The pick is ignored when the page has lost its parent or is no longer added.
 */
package app.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final DiaryDayFragment owner;

    public DateSetListener(DiaryDayFragment diaryDayFragment) {
        this.owner = diaryDayFragment;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        DiaryDayFragment owner = this.owner;
        if (owner.parentFragment != null && owner.isAdded()) {
            DiaryFragment parent = owner.parentFragment;
            // Keeps the current time of day; month + 1 undoes the dialog's zero-based month, and
            // the month setter clamps the day to that month's length before the chosen day
            // replaces it.
            DateTime time = new DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth);
            parent.scrollToDate(time, false);
        }
    }
}
