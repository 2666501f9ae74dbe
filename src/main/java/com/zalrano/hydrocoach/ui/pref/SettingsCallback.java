package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.preference.PreferenceFragment;

/**
 * A callback interface that all activities containing the preferences should implement
 */
interface SettingsCallback {

    /**
     * A PreferenceFragment argument resolves to the more specific overload below.
     */
    void navigateToPreference(String key, String title, Fragment f);

    void navigateToPreference(String key, String title, PreferenceFragment f);

}
