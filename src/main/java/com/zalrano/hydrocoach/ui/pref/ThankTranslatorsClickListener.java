/*
 * Opens the translators' thanks page inside the preferences host when its preference is clicked.
 * It keeps the language fragment so that it can reach both the host and the fragment's string
 * resources.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the list of translators.
 */
class ThankTranslatorsClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceLanguageFragment fragment;

    ThankTranslatorsClickListener(PreferenceLanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.host.showPreferenceFragment(fragment.getString(R.string.preference_language_thank_to_translators_key),
                fragment.getString(R.string.preference_language_thank_to_translators_title), new ThankToTranslatorFragment(), ThankToTranslatorFragment.TAG);
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
