/*
 * Listener that asks the connections page's host to show a fresh Samsung Health page under its
 * key, titled with the partner name.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the Samsung Health page.
 */
class ShealthClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Its host field is the PreferenceHost that swaps the shown page.
     */
    final PreferenceConnectionsFragment fragment;

    ShealthClickListener(PreferenceConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key fixes where Back returns to, and the partner name becomes the action bar title.
        fragment.host.showPreferenceFragment(fragment.getString(R.string.preference_connections_shealth_key),
                fragment.getString(R.string.partner_app_name_shealth), new PreferenceSHealthFragment(), PreferenceSHealthFragment.TAG);
        return true;
    }
}
