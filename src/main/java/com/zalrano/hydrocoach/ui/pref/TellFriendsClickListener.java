/*
 * Listener that starts the share chooser ShareUtils builds for the root page's activity.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.util.ShareUtils;

/**
 * Offers the apps to tell friends about the app with.
 */
class TellFriendsClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The root page that starts the chooser.
     */
    final PreferenceRootFragment fragment;

    TellFriendsClickListener(PreferenceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The chooser decides which apps are offered; the click returns right after it starts.
        fragment.startActivity(ShareUtils.createTellYourFriendsChooser(fragment.getActivity()));
        return true;
    }
}
