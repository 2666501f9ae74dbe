/*
 * Click handler for the period dialog's OK button: it runs the period check first and closes the
 * dialog only when that check leaves no error on screen.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

/**
 * The OK button of a DatePickerFromToDialogFragment: checks the period and closes the dialog when
 * it is valid, leaving the period in fromMillis and toMillis; otherwise the error stays shown.
 */
public class ConfirmClickListener implements View.OnClickListener {
    private final DatePickerFromToDialogFragment fragment;

    public ConfirmClickListener(DatePickerFromToDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DatePickerFromToDialogFragment.showValidationError(fragment);
        // showValidationError decides whether errorText is visible, so a visible error here means
        // the period is invalid and the dialog stays open for the user to fix it.
        if (fragment.errorText.getVisibility() != View.VISIBLE) {
            fragment.dismiss();
        }
    }
}
