/*
 * Opens a time picker seeded from the start time of the edited window. A pick writes startTime
 * back as HH:mm, shows it on the wake-up label in the device's format, then rechecks the range
 * through updateMessageViews.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.util.DateFormatter;

import java.util.Calendar;

/**
 * Picks the start of the window (wake-up time) of the edited reminder window and checks the range again.
 */
class WakeUpTimeClickListener implements View.OnClickListener {

    final ReminderTimesPreference preference;
    final boolean is24HourFormat;

    WakeUpTimeClickListener(ReminderTimesPreference preference, boolean is24HourFormat) {
        this.preference = preference;
        this.is24HourFormat = is24HourFormat;
    }

    @Override
    public void onClick(View v) {
        // startTime must be hours and minutes joined by a colon; for example, 06:45 gives 6 and 45
        // for the picker. A value without a colon, or with a non-number, throws here.
        String[] time = preference.reminderTimes.startTime.split(":");
        new TimePickerDialog(preference.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Stored zero-padded, so hour 9 and minute 0 become 09:00. This keeps the
                // split-and-parse step above working on the next click.
                preference.reminderTimes.startTime = String.format("%02d:%02d", hourOfDay, minute);
                // A calendar set to today at the picked hour and minute only provides a timestamp
                // for formatting. The date and the seconds it carries are not shown.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                preference.wakeUpTimeView.setText(DateFormatter.format(picked.getTimeInMillis(), preference.getContext()));
                ReminderTimesPreference.updateMessageViews(preference);
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), is24HourFormat).show();
    }
}
