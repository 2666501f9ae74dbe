/*
 * Click handler that shows the fragment's toDatePicker dialog when the to date is tapped.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

/**
 * A tap on the to date of a DatePickerFromToDialogFragment opens its date picker.
 */
public class ToDateClickListener implements View.OnClickListener {
    private final DatePickerFromToDialogFragment fragment;

    public ToDateClickListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toDatePicker.show();
    }
}
