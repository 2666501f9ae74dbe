/*
 * Button listener of the invalid-range message of TimePickerPreference. Closing the dialog is all
 * it does, so the stored start and end times stay as they were.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.DialogInterface;

/**
 * OK on the invalid-range message: nothing was saved.
 */
class ConfirmStartTimeListener implements DialogInterface.OnClickListener {

    final TimePickerPreference preference;

    ConfirmStartTimeListener(TimePickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
