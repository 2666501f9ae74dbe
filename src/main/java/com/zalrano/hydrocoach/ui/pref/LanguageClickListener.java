/*
 * Listener that asks the profile page's activity to show a fresh language page under the language
 * root key and title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the language page.
 */
class LanguageClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Its activity field is used as the host that swaps the shown page.
     */
    final PreferenceProfileFragment fragment;

    LanguageClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key records the position for Back, and the title goes to the action bar; the
        // language page's TAG names the new page in the host.
        fragment.activity.showPreferenceFragment(fragment.getString(R.string.preference_profile_language_root_key),
                fragment.getString(R.string.preference_profile_language_title), new PreferenceLanguageFragment(), PreferenceLanguageFragment.TAG);
        return true;
    }
}
