/*
 * Date-set handler that passes the to date picked in toDatePicker to showToDate.
 */
package com.zalrano.hydrocoach.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Shows the date picked for the to date of a DatePickerFromToDialogFragment.
 */
public class ToDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final DatePickerFromToDialogFragment fragment;

    public ToDateSetListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is 0-based, as DatePickerDialog reports it, and is passed on unchanged.
        DatePickerFromToDialogFragment.showToDate(fragment, year, month, dayOfMonth);
    }
}
