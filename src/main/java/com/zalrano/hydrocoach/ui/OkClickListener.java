/*
 * Dialog listener that does nothing when tapped.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

/**
 * The OK button's listener of a DatePickerFromToDialogFragment as the dialog is built; onStart
 * replaces it by a ConfirmClickListener, which checks the period first.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    private final DatePickerFromToDialogFragment fragment;

    public OkClickListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing itself, so a tap while this listener is set only closes the dialog, as an
     * AlertDialog button does by default.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
