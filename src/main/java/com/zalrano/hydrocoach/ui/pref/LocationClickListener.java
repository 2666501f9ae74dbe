/*
 * Listener through which the location row opens the Dark Sky page's place picker.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

/**
 * The location row opens the place search.
 */
class LocationClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceDarkSkyFragment fragment;

    LocationClickListener(PreferenceDarkSkyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The page does the picking; any result goes back to it, not to this listener.
        fragment.openPlacePicker();
        return true;
    }
}
