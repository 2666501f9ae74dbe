/*
 * Click listener of the registration's Back button. It passes the tag of the shown step to
 * navigateBack, which decides where to go.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * The Back button leads where the device's Back key leads.
 */
class OnBackClickListener implements View.OnClickListener {

    final RegistrationActivity activity;

    OnBackClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.navigateBack(activity.currentStepTag);
    }
}
