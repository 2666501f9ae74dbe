/*
 * Details button handler that opens ProActivity from the weather dialog, leaving the dialog's own
 * closing to the button.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.ui.pro.ProActivity;

/**
 * Details (auto weather without pro) shows what pro offers.
 */
class WeatherDetailsClickListener implements DialogInterface.OnClickListener {

    final WeatherChooserDialog dialog;

    WeatherDetailsClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.startActivity(new Intent(dialog.getActivity(), ProActivity.class));
    }
}
