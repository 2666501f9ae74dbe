/*
 * Spinner handler for the period dialog. Position 0 shows the custom date fields through
 * showCustomPeriod, and every other position hides them through hideCustomPeriod.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The period spinner of a DatePickerFromToDialogFragment: the first entry (custom period) shows
 * the two dates, every other entry hides them.
 */
public class PeriodSelectedListener implements AdapterView.OnItemSelectedListener {
    private final DatePickerFromToDialogFragment fragment;

    public PeriodSelectedListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs on the first selection and on every later change of entry. Choosing the same entry
        // again is not reported by the spinner, so nothing is redone in that case.
        if (position == 0) {
            DatePickerFromToDialogFragment.showCustomPeriod(fragment);
        } else {
            DatePickerFromToDialogFragment.hideCustomPeriod(fragment);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
