/*
 * InputFilter on the name field, called for each edit with the inserted range of source.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters, digits and spaces into the name.
 */
class NameInputFilter implements InputFilter {

    final RegisterProfileFragment fragment;

    NameInputFilter(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        // Allowed characters are kept in their order, so typing Ann-Marie keeps AnnMarie. Since
        // the lengths then differ, the shortened text replaces the insertion.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is
        return kept.length() == end - start ? null : kept;
    }
}
