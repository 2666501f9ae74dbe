/*
 * Both checks are the same test: an account that NotificationGate counts as signed in, together
 * with AppSettings' initial-sync flag. No watch is queried.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.settings.AppSettings;

/**
 * Whether the phone's changes are mirrored to a watch: a watch that answered the initial sync of the signed-in
 * account is linked.
 */
public class WearUtils {

    public static boolean isWearPaired(Context context) {
        return NotificationGate.isAuthenticated(context) && AppSettings.getInstance(context).isInitialSyncDone();
    }

    public static boolean isWearConnected(Context context) {
        return isWearPaired(context);
    }
}
