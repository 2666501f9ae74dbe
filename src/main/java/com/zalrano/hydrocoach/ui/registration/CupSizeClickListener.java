/*
 * Click listener of the cup-size step. It launches the chooser from the fragment itself, so the
 * result comes back to the fragment's onActivityResult.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.Intent;
import android.view.View;

import com.zalrano.hydrocoach.ui.dailytarget.DefaultCupChooserActivity;

/**
 * Opens the default cup chooser; its result comes back under request code 27.
 */
class CupSizeClickListener implements View.OnClickListener {

    final RegisterCupSizeFragment fragment;

    CupSizeClickListener(RegisterCupSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), DefaultCupChooserActivity.class), 27);
    }
}
