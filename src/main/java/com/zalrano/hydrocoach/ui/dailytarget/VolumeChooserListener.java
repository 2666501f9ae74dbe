package com.zalrano.hydrocoach.ui.dailytarget;

/**
 * Implemented by an activity that opens a VolumeChooserDialog without a target fragment.
 */
public interface VolumeChooserListener {

    /**
     * @param volume the entered volume in ml
     * @param requestCode the code the dialog was opened with (-1 for none)
     */
    void onVolumeChosen(int volume, int requestCode);
}
