/*
 * Listener that asks the connections page's host to show the Google Fit page, built fresh on each
 * click.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the Google Fit page.
 */
class GoogleFitClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Its host field is the PreferenceHost that swaps in the next page.
     */
    final PreferenceConnectionsFragment fragment;

    GoogleFitClickListener(PreferenceConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key tells the host where Back stands, and the partner name becomes the action bar
        // title; the tag names the new page in the host.
        fragment.host.showPreferenceFragment(fragment.getString(R.string.preference_connections_google_fit_key),
                fragment.getString(R.string.partner_app_name_google_fit), new PreferenceGoogleFitFragment(), PreferenceGoogleFitFragment.TAG);
        return true;
    }
}
