/*
 * Dismiss handler for the weather dialog that reports RESULT_CANCELED to the target fragment with
 * an empty Intent.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Closing the dialog reports a cancelled result to the target fragment.
 */
class WeatherDismissListener implements DialogInterface.OnDismissListener {

    final WeatherChooserDialog dialog;

    WeatherDismissListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // Without a target fragment nothing is reported. This runs on every dismissal, including
        // the one after a row has already sent RESULT_OK.
        if (dialog.getTargetFragment() != null) {
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
        }
    }
}
