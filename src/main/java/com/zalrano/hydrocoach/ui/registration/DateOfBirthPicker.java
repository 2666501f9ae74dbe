/*
 * Shows a date picker that opens on the same day and month thirty years before today, and stores
 * the day the user confirms as the birth date in AppSettings.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.DeviceUtils;

import java.util.Calendar;

public class DateOfBirthPicker extends DialogFragment
                         implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // Starting thirty years back puts a typical adult birth year within reach, so the user
        // scrolls less than from the current year.
        c.add(Calendar.YEAR, -30);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return DeviceUtils.createDatePickerDialog(getActivity(), year, month, day, this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        // Hours, minutes and seconds are set to zero so the stored value marks the start of the
        // picked day.
        c.set(year, month, day, 0,0,0);

        AppSettings.getInstance(getActivity()).setBirthDate(c.getTime(),true);
    }

}
