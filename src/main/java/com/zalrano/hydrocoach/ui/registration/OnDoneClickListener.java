/*
 * Click listener of Done in the overview. It calls the fragment's goNext, the same method the
 * shared Next button calls on a RegistrationStep.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Done on the overview saves the targets and completes the registration.
 */
class OnDoneClickListener implements View.OnClickListener {

    final RegistrationOverviewFragment fragment;

    OnDoneClickListener(RegistrationOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goNext();
    }
}
