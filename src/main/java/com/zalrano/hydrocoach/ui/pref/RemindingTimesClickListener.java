/*
 * Listener that asks the root page's navigator to show a fresh reminding-times page under its key
 * and title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the reminding times page.
 */
class RemindingTimesClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The root page whose navigator swaps the shown page.
     */
    final PreferenceRootFragment fragment;

    RemindingTimesClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The reminding-times page is named by its logTag.
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_reminding_times_key),
                fragment.getString(R.string.preference_root_reminding_times_title), new PreferenceRemindingTimesFragment(), PreferenceRemindingTimesFragment.logTag);
        return true;
    }
}
