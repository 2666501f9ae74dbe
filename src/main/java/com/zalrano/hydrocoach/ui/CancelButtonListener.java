/*
 * Handles the cancel button of the hydration factor dialog: it hides the keyboard opened for
 * volumeInput first, then dismisses the dialog.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.util.DeviceUtils;

/**
 * The cancel button of a HydrationFactorChooserDialog: hides the keyboard and closes the dialog
 * without handing a factor on.
 */
public class CancelButtonListener implements DialogInterface.OnClickListener {
    private final HydrationFactorChooserDialog dialog;

    public CancelButtonListener(HydrationFactorChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Hiding the keyboard before dismissal uses volumeInput while it is still attached to the
        // dialog's window.
        DeviceUtils.hideKeyboard(dialog.getActivity(), dialog.volumeInput);
        dialogInterface.dismiss();
    }
}
