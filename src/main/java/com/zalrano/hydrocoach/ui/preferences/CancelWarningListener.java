/*
 * Negative-button listener of the short-day warning shown by TimePickerPreference. The picked time
 * is dropped, since only OkWarningListener writes it.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.DialogInterface;

/**
 * No on the short-day warning: nothing is saved.
 */
class CancelWarningListener implements DialogInterface.OnClickListener {

    final TimePickerPreference preference;

    CancelWarningListener(TimePickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
