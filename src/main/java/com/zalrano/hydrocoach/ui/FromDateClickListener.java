/*
 * Click handler that shows the fragment's fromDatePicker dialog when the from date is tapped.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

/**
 * A tap on the from date of a DatePickerFromToDialogFragment opens its date picker.
 */
public class FromDateClickListener implements View.OnClickListener {
    private final DatePickerFromToDialogFragment fragment;

    public FromDateClickListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.fromDatePicker.show();
    }
}
