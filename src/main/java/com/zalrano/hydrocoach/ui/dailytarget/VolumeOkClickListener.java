/*
 * OK button handler that calls submitVolume(true) to deliver the entered volume.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.DialogInterface;

/**
 * OK delivers the entered volume.
 */
class VolumeOkClickListener implements DialogInterface.OnClickListener {

    final VolumeChooserDialog dialog;

    VolumeOkClickListener(VolumeChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.submitVolume(true);
    }
}
