/*
 * Focus listener of the age field. The scroll view is fetched from the fragment's navListener on
 * every focus change.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls the focused field into sight above the keyboard (phones only; tablets have no scroll
 * view).
 */
class AgeFocusListener implements View.OnFocusChangeListener {

    final RegisterProfileFragment fragment;

    AgeFocusListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ScrollView scrollView = fragment.navListener.getScrollView();
        if (hasFocus && scrollView != null) {
            // Scrolls to the field's top edge, which is measured within its parent. Losing focus
            // scrolls nothing.
            scrollView.smoothScrollTo(0, v.getTop());
        }
    }
}
