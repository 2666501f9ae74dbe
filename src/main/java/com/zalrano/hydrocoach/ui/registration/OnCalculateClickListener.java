/*
 * Click listener of Calculate in the registration overview.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

import com.zalrano.hydrocoach.settings.AppSettings;

/**
 * Calculate on the overview leaves the skip path: the profile steps follow, so the target is
 * worked out from the user's data.
 */
class OnCalculateClickListener implements View.OnClickListener {

    final RegistrationOverviewFragment fragment;

    OnCalculateClickListener(RegistrationOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared first, so the ProfileModel built next reads settings already marked
        // as not initialized. The first argument is the overview's tag string.
        AppSettings.from(fragment.getActivity()).setInitialized(false);
        fragment.listener.showProfileStep("RegistrationOverview", new ProfileModel(AppSettings.from(fragment.getActivity())));
    }
}
