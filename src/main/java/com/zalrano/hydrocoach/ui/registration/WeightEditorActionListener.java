/*
 * Hides the soft keyboard of the profile fragment's weight input whenever that field reports an
 * editor action.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrano.hydrocoach.util.DeviceUtils;

/**
 * The keyboard's key on the last field closes the keyboard.
 */
class WeightEditorActionListener implements TextView.OnEditorActionListener {

    final RegisterProfileFragment fragment;

    WeightEditorActionListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // This applies to every actionId, and to a null KeyEvent as well. Returning true marks the
        // action as handled, so the editor's default handling does not run.
        DeviceUtils.hideKeyboard(fragment.getActivity(), fragment.weightInput);
        return true;
    }
}
