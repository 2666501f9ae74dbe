/*
 * Dialog button handler that sends the entered factor on through
 * HydrationFactorChooserDialog.submitFactor, leaving the closing to the dialog button itself.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

/**
 * The OK button of a HydrationFactorChooserDialog: hands the entered factor on; the button closes
 * the dialog itself.
 */
public class ConfirmButtonListener implements DialogInterface.OnClickListener {
    private final HydrationFactorChooserDialog dialog;

    public ConfirmButtonListener(HydrationFactorChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Passes false, where FactorEditorActionListener passes true, because a dialog button
        // already closes the dialog after its listener runs.
        HydrationFactorChooserDialog.submitFactor(dialog, false);
    }
}
