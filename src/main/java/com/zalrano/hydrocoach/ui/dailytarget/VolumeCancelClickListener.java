/*
 * Cancel handler for the volume dialog. It delivers no volume and only hides the keyboard opened
 * for volumeInput.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.util.DeviceUtils;

/**
 * Cancel closes the dialog and its keyboard; nothing is delivered.
 */
class VolumeCancelClickListener implements DialogInterface.OnClickListener {

    final VolumeChooserDialog dialog;

    VolumeCancelClickListener(VolumeChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The keyboard is hidden explicitly because it could otherwise stay open over the screen
        // after the dialog closes.
        DeviceUtils.hideKeyboard(dialog.getActivity(), dialog.volumeInput);
    }
}
