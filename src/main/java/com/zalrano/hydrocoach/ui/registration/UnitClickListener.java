/*
 * Handles each click by flipping the profile fragment's unit through setUnit: 2 becomes 1, and any
 * other value, 1 included, becomes 2.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

/**
 * Switches between the metric (1) and the US (2) unit.
 */
class UnitClickListener implements View.OnClickListener {

    final RegisterProfileFragment fragment;

    UnitClickListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setUnit(fragment.unit == 2 ? 1 : 2);
    }
}
