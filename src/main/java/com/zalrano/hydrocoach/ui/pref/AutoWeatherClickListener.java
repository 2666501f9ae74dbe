/*
 * Starts ProActivity from the weather page whenever the row is tapped. The listener itself checks
 * nothing about pro.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.ui.pro.ProActivity;

/**
 * Auto weather is a pro feature: without pro the row shows what pro offers.
 */
class AutoWeatherClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceDarkSkyFragment fragment;

    AutoWeatherClickListener(PreferenceDarkSkyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity(), ProActivity.class));
        // Returning true marks the click as handled, so the preference runs no default action of
        // its own.
        return true;
    }
}
