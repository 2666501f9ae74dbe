/*
 * Click listener of the female choice in the profile step. It passes the fixed value 1 to
 * setGender, which holds the rest of the logic.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks the female gender (1).
 */
class GenderFemaleClickListener implements View.OnClickListener {

    final RegisterProfileFragment fragment;

    GenderFemaleClickListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setGender(1);
    }
}
