/*
 * Listener that sets automatic sync of the stored account to what the checkbox now shows. Turning
 * sync on may also turn on the device-wide master sync. Turning it off never touches the master
 * switch, so other apps' sync stays as it was.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.accounts.Account;
import android.content.ContentResolver;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

/**
 * Turns the sync of the signed-in account on or off as the box now shows.
 */
class SyncStateToggleClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that supplies the activity and refreshes the sync-state row.
     */
    final PreferenceProfileFragment fragment;

    SyncStateToggleClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Already the state after the click, so a tick means on and an untick means off.
        boolean enable = ((CheckBoxPreference) preference).isChecked();
        Account account = new Account(AccountPreferences.getAccountName(fragment.getActivity()), "com.google");
        // Only an enable can turn master sync on: without it, per-account sync stays idle, and
        // disabling leaves the device setting alone.
        if (enable && !ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(true);
        }
        // The account is built the same way as in the enable listener, so both listeners act on
        // the same setting.
        ContentResolver.setSyncAutomatically(account, "com.zalrano.hydrocoach", enable);
        // The row is refreshed from the new settings, so it shows the stored state even if the box
        // drifts from it.
        fragment.updatePreference(fragment.getString(R.string.preference_profile_account_sync_state_key));
        return true;
    }
}
