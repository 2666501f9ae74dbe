/*
 * Date-set handler that passes the from date picked in fromDatePicker to showFromDate.
 */
package com.zalrano.hydrocoach.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Shows the date picked for the from date of a DatePickerFromToDialogFragment.
 */
public class FromDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final DatePickerFromToDialogFragment fragment;

    public FromDateSetListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is 0-based, as DatePickerDialog reports it, and is passed on unchanged.
        DatePickerFromToDialogFragment.showFromDate(fragment, year, month, dayOfMonth);
    }
}
