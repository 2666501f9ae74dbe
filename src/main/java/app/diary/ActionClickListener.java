/*
 * Handles the two header buttons of a diary day page, chosen by kind: kind 0 opens the intake
 * screen for the page's day, and any other kind opens a date picker for jumping to another day.
 * Both do nothing while the page's canEdit() is false.
 */
package app.diary;

import android.view.View;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;

    public final DiaryDayFragment owner;

    public ActionClickListener(DiaryDayFragment diaryDayFragment, int i) {
        this.kind = i;
        this.owner = diaryDayFragment;
    }

    @Override
    public final void onClick(View view) {
        DiaryDayFragment owner = this.owner;
        switch (this.kind) {
            case 0:
                String str = DiaryDayFragment.TAG;
                // Marks the page inactive and drops its subscriptions before leaving it; the
                // intake screen's result returns to the activity under request code 1004.
                if (owner.canEdit()) {
                    owner.active = false;
                    owner.cancelSubscriptions();
                    owner.getActivity().startActivityForResult(IntakeActivity.createIntent(owner.getActivity(), 22, owner.diaryDay.startOfToday.getMillis(), false, 1), 1004);
                    break;
                }
                break;
            default:
                String str2 = DiaryDayFragment.TAG;
                if (owner.canEdit()) {
                    // Joda months run 1 to 12 but the dialog's run 0 to 11, so March (3) is passed
                    // as 2; DateSetListener adds the 1 back.
                    owner.datePicker = com.bumptech.glide.UserAndUiHelpers.createDatePicker(owner.getActivity(), owner.diaryDay.startOfToday.getYear(), owner.diaryDay.startOfToday.getMonthOfYear() - 1, owner.diaryDay.startOfToday.getDayOfMonth(), new DateSetListener(owner));
                    owner.datePicker.show();
                    break;
                }
                break;
        }
    }
}
