/*
 * Checked-change listener of the Fit checkbox. Connecting triggers the connection callbacks, and
 * those callbacks do the reading.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.widget.CompoundButton;

/**
 * Ticking Google Fit connects the fit client, which then reads the latest weight; unticking keeps
 * the weight the user typed.
 */
class GoogleFitCheckListener implements CompoundButton.OnCheckedChangeListener {

    final RegisterProfileFragment fragment;

    GoogleFitCheckListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Skips connect while a connection is in progress or already made, so a repeated tick
            // starts nothing new.
            if (!fragment.fitClient.isConnecting() && !fragment.fitClient.isConnected()) {
                fragment.fitClient.connect();
            }
        } else {
            // Only the source flag is cleared; the value in the weight field stays.
            fragment.weightFromGoogleFit = false;
        }
    }
}
