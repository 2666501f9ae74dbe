/*
 * Opens PreferenceFitbitFragment through the connections page's host, with the Fitbit key and the
 * partner app name as the title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the Fitbit page.
 */
class FitbitClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceConnectionsFragment fragment;

    FitbitClickListener(PreferenceConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.host.showPreferenceFragment(fragment.getString(R.string.preference_connections_fitbit_key),
                fragment.getString(R.string.partner_app_name_fitbit), new PreferenceFitbitFragment(), PreferenceFitbitFragment.TAG);
        // Returning true reports the click as handled.
        return true;
    }
}
