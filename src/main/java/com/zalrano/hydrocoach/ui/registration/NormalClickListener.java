/*
 * Click listener of one lifestyle choice; the fixed value goes unchanged to the fragment's
 * selectLifestyle.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks lifestyle 20.
 */
class NormalClickListener implements View.OnClickListener {

    final RegisterLifestyleFragment fragment;

    NormalClickListener(RegisterLifestyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectLifestyle(20);
    }
}
