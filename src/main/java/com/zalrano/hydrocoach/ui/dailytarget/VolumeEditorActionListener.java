/*
 * Editor action handler that reacts only to the done key, which submits the volume like the OK
 * button does.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done key delivers the entered volume like OK.
 */
class VolumeEditorActionListener implements TextView.OnEditorActionListener {

    final VolumeChooserDialog dialog;

    VolumeEditorActionListener(VolumeChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.submitVolume(true);
            return true;
        }
        // Other actions return false, so the keyboard's default handling still applies to them.
        return false;
    }
}
