/*
 * Listener that asks the root page's navigator to show a fresh promotion-code page under its key
 * and title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the promotion code page.
 */
class PromotionCodeClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The root page whose navigator and strings are used.
     */
    final PreferenceRootFragment fragment;

    PromotionCodeClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // PromotionCodeFragment.TAG, from LogTags, names the new page in the host.
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_promotion_code_key),
                fragment.getString(R.string.preference_root_promotion_code_title), new PromotionCodeFragment(), PromotionCodeFragment.TAG);
        return true;
    }
}
