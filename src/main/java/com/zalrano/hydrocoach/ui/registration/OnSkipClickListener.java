/*
 * Click listener of Skip on the first registration fragment. Saving and navigation are left to the
 * fragment's listener.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Skip on the intro step stores the placeholders and jumps to the overview.
 */
class OnSkipClickListener implements View.OnClickListener {

    final RegistrationFirstFragment fragment;

    OnSkipClickListener(RegistrationFirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.saveDefaultsAndShowOverview();
    }
}
