/*
 * Listener that asks the root page's navigator to show a fresh sound-and-notification page under
 * its key and title.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the sound and notification page.
 */
class SoundNotificationClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The root page whose navigator and strings are used.
     */
    final PreferenceRootFragment fragment;

    SoundNotificationClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The notification page's TAG names the new page in the host, and the key is where Back
        // stands.
        fragment.navigator.showPreferenceFragment(fragment.getString(R.string.preference_root_sound_notification_key),
                fragment.getString(R.string.preference_root_sound_notification_title), new PreferenceNotificationFragment(), PreferenceNotificationFragment.TAG);
        return true;
    }
}
