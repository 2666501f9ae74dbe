/*
 * Positive-button listener of the short-day warning. It holds the picked time as an HH:mm string
 * and writes it through the same route as a normal save, chosen by the preference's key.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Yes on the short-day warning: the picked time is saved anyway, as a valid pick would be.
 */
class OkWarningListener implements DialogInterface.OnClickListener {

    final TimePickerPreference preference;
    /**
     * The picked time as HH:mm, for example 07:30, parsed again when the user confirms.
     */
    final String time;

    OkWarningListener(TimePickerPreference preference, String time) {
        this.preference = preference;
        this.time = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The start and end keys are saved through AppSettings as Date values. Any other key
            // stores the raw string in the preference's own editor.
            if (preference.getContext().getString(R.string.reminder_start_time_pref_key).equals(preference.getKey())) {
                AppSettings.getInstance(preference.getContext()).saveStartTime(new SimpleDateFormat("HH:mm").parse(time));
            } else if (preference.getContext().getString(R.string.reminder_end_time_pref_key).equals(preference.getKey())) {
                AppSettings.getInstance(preference.getContext()).saveEndTime(new SimpleDateFormat("HH:mm").parse(time));
            } else {
                preference.getEditor().putString(preference.getKey(), time).apply();
            }
        } catch (ParseException e) {
            // the time was formatted as HH:mm just before
        }
        // The dialog closes even when parsing fails; nothing is stored in that case.
        dialog.dismiss();
    }
}
