/*
 * Click listener of the shared Next button; the step shown at the moment decides what happens.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The Next button: the shown step checks its input and moves on by itself.
 */
class OnNextClickListener implements View.OnClickListener {

    final RegistrationActivity activity;

    OnNextClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = activity.getCurrentFragment();
        // A current fragment that is not a RegistrationStep ignores the click, and so does a null
        // one, because instanceof is false for null.
        if (fragment instanceof RegistrationStep) {
            ((RegistrationStep) fragment).goNext();
        }
    }
}
