/*
 * Static checks and requests around the sync adapter for the authority com.zalrano.hydrocoach.
 * isOnline asks ConnectivityManager for a connected active network, and the two sync checks read
 * the global and per-account auto-sync switches. defaultSyncExtras builds the Bundle that
 * requestSync hands to ContentResolver; isConnected is an alias of isOnline.
 */
package com.zalrano.hydrocoach.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;

/**
 * The connection and the cloud sync settings of the v1-v3 sync adapter (authority com.zalrano.hydrocoach, the
 * current account's Google account).
 */
public class NetworkUtil {

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    public static boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isAccountSyncEnabled(Context context) {
        // The account is rebuilt from the stored current account name, so the answer follows
        // whichever account is current at call time.
        return ContentResolver.getSyncAutomatically(new Account(PreferenceHepler.getCurrentAccount(context), "com.google"),
                "com.zalrano.hydrocoach");
    }

    /** A manual sync of every kind of data, at once. */
    public static Bundle defaultSyncExtras() {
        Bundle extras = new Bundle();
        // Manual syncs run despite backoff and the auto-sync switches, and expedited syncs go to
        // the front of the queue.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean("drink_logs", true);
        extras.putBoolean("cup_sizes", true);
        extras.putBoolean("target_amounts", true);
        extras.putBoolean("preferences", true);
        return extras;
    }

    public static void requestSync(Account account, Bundle extras) {
        // Only queues the sync and returns at once; the sync itself runs later in the sync
        // adapter.
        ContentResolver.requestSync(account, "com.zalrano.hydrocoach", extras);
    }
}
