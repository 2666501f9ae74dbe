/*
 * Click listener of Start on the first registration fragment. It calls that fragment's goNext and
 * adds no logic of its own.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Start on the intro step leads to the profile step.
 */
class OnStartClickListener implements View.OnClickListener {

    final RegistrationFirstFragment fragment;

    OnStartClickListener(RegistrationFirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goNext();
    }
}
