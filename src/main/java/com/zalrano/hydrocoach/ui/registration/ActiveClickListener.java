/*
 * Click listener of one lifestyle choice in the registration lifestyle step. The value goes
 * straight to selectLifestyle, which the fragment handles.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Picks lifestyle 30.
 */
class ActiveClickListener implements View.OnClickListener {

    final RegisterLifestyleFragment fragment;

    ActiveClickListener(RegisterLifestyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectLifestyle(30);
    }
}
