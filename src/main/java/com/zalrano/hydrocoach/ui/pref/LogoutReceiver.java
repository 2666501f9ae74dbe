/*
 * Receiver that closes the SettingsActivity it was built with on any broadcast it gets, whatever
 * the intent holds.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A logout closes the settings: they belong to the account that was signed in.
 */
class LogoutReceiver extends BroadcastReceiver {

    final SettingsActivity activity;

    LogoutReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Finishes only this activity; the app's other screens stay.
        activity.finish();
    }
}
