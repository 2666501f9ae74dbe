/*
 * Listener that always enables automatic sync of the stored account for the app's authority. If
 * the device-wide master sync is off, it turns that on first, then asks the profile page to
 * refresh its sync-state row.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.accounts.Account;
import android.content.ContentResolver;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

/**
 * Turns on the sync of the signed-in account (and the device-wide sync it needs).
 */
class SyncStateEnableClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that supplies the activity and refreshes the sync-state row.
     */
    final PreferenceProfileFragment fragment;

    SyncStateEnableClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean enable = true;
        // The stored account name with the type "com.google" picks which account's sync changes.
        Account account = new Account(AccountPreferences.getAccountName(fragment.getActivity()), "com.google");
        // Master sync is turned on only when it is off, so a device with it already on is left as
        // it was.
        if (enable && !ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(true);
        }
        // The authority "com.zalrano.hydrocoach" limits the change to this app's sync.
        ContentResolver.setSyncAutomatically(account, "com.zalrano.hydrocoach", enable);
        // Refreshed after both settings change, so the row shows the new state.
        fragment.updatePreference(fragment.getString(R.string.preference_profile_account_sync_state_key));
        return true;
    }
}
