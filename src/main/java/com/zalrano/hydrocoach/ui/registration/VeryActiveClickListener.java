/*
 * Handles each click by passing the same value, 40, to selectLifestyle, so repeated clicks only
 * select it again.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks lifestyle 40.
 */
class VeryActiveClickListener implements View.OnClickListener {

    final RegisterLifestyleFragment fragment;

    VeryActiveClickListener(RegisterLifestyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectLifestyle(40);
    }
}
