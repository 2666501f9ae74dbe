/*
 * Broadcast receiver on the Fitbit page that starts Fitbit authorization when it is notified.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.util.fitbit.FitbitSyncHelper;

/**
 * A Fitbit call found no valid access token while the page is shown: the Fitbit sign-in opens.
 */
class FitbitAccessTokenReceiver extends BroadcastReceiver {

    final PreferenceFitbitFragment fragment;

    FitbitAccessTokenReceiver(PreferenceFitbitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag stops a second authorization while one is open, and a receiver whose fragment
        // has no activity does nothing. The flag is set here, never cleared here.
        if (fragment.getActivity() != null && !fragment.authInProgress) {
            fragment.authInProgress = true;
            FitbitSyncHelper.authorize(fragment.getActivity());
        }
    }
}
