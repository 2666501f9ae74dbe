/*
 * Click listener of the male choice in the profile step. It passes the fixed value 2 to setGender,
 * which the fragment implements.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks the male gender (2).
 */
class GenderMaleClickListener implements View.OnClickListener {

    final RegisterProfileFragment fragment;

    GenderMaleClickListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setGender(2);
    }
}
