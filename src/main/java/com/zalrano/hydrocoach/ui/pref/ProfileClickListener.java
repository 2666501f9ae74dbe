/*
 * Listener that asks the root page's navigator to show a fresh profile page under the profile key,
 * titled with the account title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the profile page.
 */
class ProfileClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Its navigator field is the host that swaps the shown page.
     */
    final PreferenceRootFragment fragment;

    ProfileClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The profile page is named by its logTag, not a TAG constant.
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_profile_key),
                fragment.getString(R.string.preference_root_account_title), new PreferenceProfileFragment(), PreferenceProfileFragment.logTag);
        return true;
    }
}
