/*
 * Listener for the log-out row on any PreferenceFragment. For a non-guest user it switches the
 * stored account name to "guest" and broadcasts the logout. Both guests and signed-in users then
 * launch MainActivity through NotificationGate.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.NotificationGate;

/**
 * Logs a signed-in user out (the guest account becomes the current one and the settings close), or
 * lets a guest sign in, from the start screen.
 */
class LogoutClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Typed as a plain PreferenceFragment, so any settings page can hold this listener.
     */
    final PreferenceFragment fragment;

    LogoutClickListener(PreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A guest has nothing to log out of, so only the launch below runs for one.
        if (!NotificationGate.isGuest(fragment.getActivity())) {
            // Written before the broadcast, so whatever handles it already finds the guest account
            // stored.
            AccountPreferences.setAccountName(fragment.getActivity(), "guest");
            fragment.getActivity().sendBroadcast(new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_LOGOUT"));
        }
        // Runs on both paths: a logged-out user and a guest alike land on the start screen.
        NotificationGate.launch(fragment.getActivity(), new Intent(fragment.getActivity(), MainActivity.class));
        return true;
    }
}
