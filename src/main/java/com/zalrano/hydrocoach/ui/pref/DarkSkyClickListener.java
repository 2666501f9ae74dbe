/*
 * Opens PreferenceDarkSkyFragment through the connections page's host, with its key and the
 * partner app name as the title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the weather (Dark Sky) page.
 */
class DarkSkyClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceConnectionsFragment fragment;

    DarkSkyClickListener(PreferenceConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.host.showPreferenceFragment(fragment.getString(R.string.preference_connections_dark_sky_key),
                fragment.getString(R.string.partner_app_name_dark_sky), new PreferenceDarkSkyFragment(), PreferenceDarkSkyFragment.TAG);
        // Returning true reports the click as handled.
        return true;
    }
}
