/*
 * One click handler that the views of CupActivity share, with action choosing what a click does.
 * Clicks can open the subscribe screen, save the drink, open the percent spinner, the time or date
 * picker, or an amount dialog, open the cups list, check the record of the day, or close the
 * screen. The listener holds no state of its own. The spinner listener and the two pickers are
 * created on the activity at their first use and are reused on later clicks.
 */
package app.intake.listeners;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;

import app.diary.RealtimeListener;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;

import java.util.Calendar;

import org.joda.time.DateTime;

import days.DayRepository;
import app.listeners.CupSpinnerListener;

public final class CupClickListener implements View.OnClickListener {
    public final CupActivity activity;
    /**
     * Actions 0 to 13 each have their own case, and any other value closes the screen.
     */
    public final int action;

    public CupClickListener(CupActivity cupActivity, int action) {
        this.action = action;
        this.activity = cupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CupActivity cupActivity = this.activity;
        switch (action) {
            case 0: {
                int requestId = CupActivity.REQUEST_ID;
                // Actions 0 and 7 both pass 12 to openSubscribe, and actions 3 and 4 both pass 6.
                cupActivity.openSubscribe(12);
                return;
            }
            case 1: {
                int requestId = CupActivity.REQUEST_ID;
                // Passes true here, while action 0 of CupDialogListener calls saveDrink with false
                // after its dialog.
                cupActivity.saveDrink(true);
                return;
            }
            case 2:
                // The spinner listener is attached only on the first click, so the percentSpinner
                // never ends up with more than one CupSpinnerListener from this code.
                if (cupActivity.spinnerListener == null) {
                    cupActivity.spinnerListener = new CupSpinnerListener(cupActivity, 1);
                    cupActivity.percentSpinner.setOnItemSelectedListener(cupActivity.spinnerListener);
                }
                cupActivity.percentSpinner.performClick();
                return;
            case 3: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.openSubscribe(6);
                return;
            }
            case 4: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.openSubscribe(6);
                return;
            }
            case 5: {
                int requestId = CupActivity.REQUEST_ID;
                // Actions 5 and 6 both pass the clicked view and true to syncPartnerRow.
                cupActivity.syncPartnerRow(view, true);
                return;
            }
            case 6: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.syncPartnerRow(view, true);
                return;
            }
            case 7: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.openSubscribe(12);
                return;
            }
            case 8: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.getClass();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(cupActivity.intakeTime);
                // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so an intakeTime at 14:05
                // opens the picker at hour 14, minute 5.
                int hour = calendar.get(11);
                int minute = calendar.get(12);
                TimePickerDialog timePickerDialog = cupActivity.timePickerDialog;
                // The dialog is built once and kept on the activity, with the activity as its
                // callback. Later clicks only move it to the current intakeTime.
                if (timePickerDialog == null) {
                    cupActivity.timePickerDialog = com.bumptech.glide.UserAndUiHelpers.createTimePicker(cupActivity, hour, minute, DateFormat.is24HourFormat(cupActivity), cupActivity);
                    cupActivity.timePickerDialog.setCancelable(true);
                } else {
                    timePickerDialog.updateTime(hour, minute);
                }
                cupActivity.timePickerDialog.show();
                return;
            }
            case 9: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.getClass();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(cupActivity.intakeTime);
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from
                // 0, so March is 2, and DatePickerDialog takes the month in the same form.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);
                DatePickerDialog datePickerDialog = cupActivity.datePickerDialog;
                if (datePickerDialog == null) {
                    cupActivity.datePickerDialog = com.bumptech.glide.UserAndUiHelpers.createDatePicker(cupActivity, year, month, day, cupActivity);
                    cupActivity.datePickerDialog.setCancelable(true);
                } else {
                    datePickerDialog.updateDate(year, month, day);
                }
                cupActivity.datePickerDialog.show();
                return;
            }
            case 10: {
                // Both buttons are disabled before the one-shot read so that a second tap cannot
                // start another read. The default action of CupDialogListener enables them again.
                cupActivity.primaryButton.setEnabled(false);
                cupActivity.secondaryButton.setEnabled(false);
                cupActivity.hideKeyboardAndFocus();
                // drinkLogDay is moved to the start of its day, so 14:30 becomes 00:00 of the same
                // day, and the lookup is keyed by that day.
                DateTime day = new DateTime(cupActivity.drinkLogDay).withTimeAtStartOfDay();
                // The record of the day is read only once, and the result goes to a
                // RealtimeListener built with code 11, the activity and the day.
                DayRepository.forDay(day).addListenerForSingleValueEvent(new RealtimeListener(11, cupActivity, day));
                return;
            }
            case 11: {
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.getClass();
                Intent intent = new Intent(cupActivity, CupsActivity.class);
                intent.putExtra("hydrocoach.cups.startcupactivity", false);
                // The result of CupsActivity comes back to this activity under request code 1008.
                cupActivity.startActivityForResult(intent, 1008);
                return;
            }
            case 12:
                // The dialog opens with the current maxAmount and code 1, while action 13 uses
                // amount and code 2. The two fragment tags keep the dialogs apart in the fragment
                // manager.
                app.dialogs.WeightChooserDialogFragment.newInstance(cupActivity.maxAmount, cupActivity.getString(R.string.enterMaximumAmountTitle), cupActivity.getString(R.string.maximumAmountHint), 1).show(cupActivity.getSupportFragmentManager(), "max_amount_dialog_tag");
                return;
            case 13:
                app.dialogs.WeightChooserDialogFragment.newInstance(cupActivity.amount, cupActivity.getString(R.string.enterCupAmountTitle), cupActivity.getString(R.string.amountHint), 2).show(cupActivity.getSupportFragmentManager(), "amount_dialog_tag");
                return;
            default: {
                int requestId = CupActivity.REQUEST_ID;
                // The value -1 is Activity.RESULT_OK. The recreate extra is sent only when the
                // recreate flag is set, and otherwise any result that was set earlier stays.
                if (cupActivity.recreate) {
                    Intent intent = new Intent();
                    intent.putExtra("com.zalrano.hydrocoach.result.recreate", true);
                    cupActivity.setResult(-1, intent);
                }
                // The keyboard is hidden before the exit transition starts.
                cupActivity.hideKeyboardAndFocus();
                cupActivity.supportFinishAfterTransition();
                return;
            }
        }
    }
}
