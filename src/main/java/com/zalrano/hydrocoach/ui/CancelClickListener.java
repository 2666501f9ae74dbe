/*
 * Handles the cancel button of the date range picker by dismissing the DialogFragment itself,
 * which also removes it from its fragment manager so it is not restored later.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

/**
 * The cancel button of a DatePickerFromToDialogFragment: closes it.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final DatePickerFromToDialogFragment fragment;

    public CancelClickListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
