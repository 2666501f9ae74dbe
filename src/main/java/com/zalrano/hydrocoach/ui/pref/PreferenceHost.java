/*
 * Host contract for the v1 to v3 settings pages: each overload puts the given page in place of the
 * shown one.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.preference.PreferenceFragment;

/**
 * The activity that shows the v1-v3 settings pages (SettingsActivity): a page replaces the shown
 * one, the title goes to the action bar and the key tells Back where it stands.
 */
interface PreferenceHost {

    /**
     * prefKey marks the position for Back, prefTitle goes to the action bar, and tag names the
     * page in the host.
     */
    void showPreferenceFragment(String prefKey, String prefTitle, PreferenceFragment preferenceFragment, String tag);

    /**
     * Same contract for a plain Fragment that is not a preference page.
     */
    void showPreferenceFragment(String prefKey, String prefTitle, Fragment fragment, String tag);
}
