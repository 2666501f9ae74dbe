/*
 * Opens the delete data page from the profile page, through the profile fragment's activity field.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the delete data page.
 */
class DeleteDataClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceProfileFragment fragment;

    DeleteDataClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Key and title come from string resources; each tap creates a new
        // PreferenceDeleteDataFragment, shown under its TAG.
        fragment.activity.showPreferenceFragment(fragment.getString(R.string.preference_profile_delete_data_key),
                fragment.getString(R.string.preference_profile_delete_data_title), new PreferenceDeleteDataFragment(), PreferenceDeleteDataFragment.TAG);
        return true;
    }
}
