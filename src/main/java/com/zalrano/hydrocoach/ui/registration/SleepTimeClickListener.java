/*
 * Opens a time picker for the sleep field of RegisterRemindingTimesFragment, then writes the
 * picked time, formatted, into sleepTimeView and has the fragment validate the pair again.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.util.DateFormatter;

import java.util.Calendar;

/**
 * Picks the time shown in sleepTimeView and checks the pair again.
 */
class SleepTimeClickListener implements View.OnClickListener {

    final RegisterRemindingTimesFragment fragment;

    SleepTimeClickListener(RegisterRemindingTimesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the hour and minute are replaced below, so the date read from the views is kept.
        // The variable is final because the callback captures it.
        final Calendar time = Calendar.getInstance();
        time.setTimeInMillis(fragment.readTimesFromViews().wakeTime);
        new TimePickerDialog(fragment.getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                fragment.sleepTimeView.setText(DateFormatter.formatTime(time.getTimeInMillis(), fragment.is24HourFormat));
                // Runs after the text is set, so anything that reads the views again sees the new
                // time.
                fragment.showValidation();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), fragment.is24HourFormat).show();
    }
}
