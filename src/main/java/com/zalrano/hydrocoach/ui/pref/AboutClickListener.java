/*
 * Opens the about page through the root fragment's navigator, passing the key and title strings
 * and a new AboutFragment under its TAG.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the about page.
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceRootFragment fragment;

    AboutClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_about_key),
                fragment.getString(R.string.preference_root_about_title), new AboutFragment(), AboutFragment.TAG);
        // Returning true reports the click as handled.
        return true;
    }
}
