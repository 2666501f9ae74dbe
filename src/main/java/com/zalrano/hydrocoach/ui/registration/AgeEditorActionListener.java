/*
 * Editor-action listener of the age field; whatever action arrives, focus moves to the weight
 * input.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's next key moves on to the following field.
 */
class AgeEditorActionListener implements TextView.OnEditorActionListener {

    final RegisterProfileFragment fragment;

    AgeEditorActionListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns the result of requestFocus, so the action counts as handled only if the weight
        // field took focus.
        return fragment.weightInput.requestFocus();
    }
}
