/*
 * Starts DefaultCupChooserActivity for a result from the root settings page.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.ui.dailytarget.DefaultCupChooserActivity;

/**
 * Opens the default cup chooser; the root page refreshes its cup row on request code 27.
 */
class CupSizeClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceRootFragment fragment;

    CupSizeClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Started from the fragment rather than its activity, so the result comes back to the
        // fragment's onActivityResult with code 27.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), DefaultCupChooserActivity.class), 27);
        return true;
    }
}
