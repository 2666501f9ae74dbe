/*
 * Opens a time picker seeded from the end time of the edited window. When the user picks a time,
 * the picker writes it back as HH:mm, shows it in the device's time format and refreshes the range
 * messages, which read the updated endTime.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.util.DateFormatter;

import java.util.Calendar;

/**
 * Picks the end of the window (sleep time) of the edited reminder window and checks the range again.
 */
class SleepTimeClickListener implements View.OnClickListener {

    final ReminderTimesPreference preference;
    final boolean is24HourFormat;

    SleepTimeClickListener(ReminderTimesPreference preference, boolean is24HourFormat) {
        this.preference = preference;
        this.is24HourFormat = is24HourFormat;
    }

    @Override
    public void onClick(View v) {
        // endTime must be hours and minutes joined by a colon; for example, 22:30 splits into 22
        // and 30, which seed the picker. Any other shape makes parseInt or the array index throw.
        String[] time = preference.reminderTimes.endTime.split(":");
        new TimePickerDialog(preference.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padded to a fixed width, so hour 7 and minute 5 give 07:05, which the next
                // click splits back into 7 and 5.
                preference.reminderTimes.endTime = String.format("%02d:%02d", hourOfDay, minute);
                // Today's date with the picked hour and minute gives a timestamp for DateFormatter
                // to render on the label. Seconds keep their current value, and the label does not
                // depend on them.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                preference.sleepTimeView.setText(DateFormatter.format(picked.getTimeInMillis(), preference.getContext()));
                ReminderTimesPreference.updateMessageViews(preference);
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), is24HourFormat).show();
    }
}
