/*
 * Cancel handler for the weather dialog. It only dismisses the dialog, and any result is left to
 * the dismiss handling.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.DialogInterface;

/**
 * Cancel closes the dialog; the dismiss listener tells the target fragment.
 */
class WeatherCancelClickListener implements DialogInterface.OnClickListener {

    final WeatherChooserDialog dialog;

    WeatherCancelClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
