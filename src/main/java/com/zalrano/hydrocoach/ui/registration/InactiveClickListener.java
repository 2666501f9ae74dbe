/*
 * Click listener of one lifestyle choice; it hands the fixed value straight to the fragment's
 * selectLifestyle.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks lifestyle 10.
 */
class InactiveClickListener implements View.OnClickListener {

    final RegisterLifestyleFragment fragment;

    InactiveClickListener(RegisterLifestyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectLifestyle(10);
    }
}
