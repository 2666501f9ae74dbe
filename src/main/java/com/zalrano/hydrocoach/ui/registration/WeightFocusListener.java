/*
 * Scrolls the registration screen so that a field which gains focus sits at the top of the scroll
 * view given by navListener.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls the focused field into sight above the keyboard (phones only; tablets have no scroll
 * view).
 */
class WeightFocusListener implements View.OnFocusChangeListener {

    final RegisterProfileFragment fragment;

    WeightFocusListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ScrollView scrollView = fragment.navListener.getScrollView();
        if (hasFocus && scrollView != null) {
            // getTop() is the field's offset inside its parent, so a field 300 px down is scrolled
            // to y 300. Losing focus scrolls nothing.
            scrollView.smoothScrollTo(0, v.getTop());
        }
    }
}
