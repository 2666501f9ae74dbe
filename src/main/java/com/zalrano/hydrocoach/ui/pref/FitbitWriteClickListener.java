/*
 * Listener for the Fitbit write checkbox, working like the latest-weight one. It asks for
 * authorization only when the click leaves the box ticked and no access token exists for the
 * page's activity.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zalrano.hydrocoach.util.fitbit.FitbitSyncHelper;

/**
 * Ticking the option needs a Fitbit access token: without one the Fitbit sign-in opens; its answer
 * comes back to the settings through onNewIntent.
 */
class FitbitWriteClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Gives the listener the activity for the token check and the authInProgress flag to raise.
     */
    final PreferenceFitbitFragment fragment;

    FitbitWriteClickListener(PreferenceFitbitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (((CheckBoxPreference) preference).isChecked() && !FitbitSyncHelper.hasAccessToken(fragment.getActivity())) {
            // Raised before the sign-in starts, so the page treats the coming answer as part of
            // this sign-in.
            fragment.authInProgress = true;
            FitbitSyncHelper.authorize(fragment.getActivity());
        }
        // The click counts as handled whether or not a sign-in was started.
        return true;
    }
}
