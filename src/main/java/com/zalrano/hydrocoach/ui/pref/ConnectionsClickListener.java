/*
 * Opens the connections page through the root fragment's navigator, with its key and title strings
 * and a new PreferenceConnectionsFragment under its TAG.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the connections page.
 */
class ConnectionsClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceRootFragment fragment;

    ConnectionsClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_connections_key),
                fragment.getString(R.string.preference_root_connections_title), new PreferenceConnectionsFragment(), PreferenceConnectionsFragment.TAG);
        // Returning true tells the preference the click was handled.
        return true;
    }
}
