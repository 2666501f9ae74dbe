/*
 * Static checks the migration makes before and while it runs: whether a network is up, whether the
 * legacy database still waits to be moved, and whether the move has finished, the last two read
 * from AppPreferences flags and the legacy database file.
 */
package com.zalrano.hydrocoach.v4migration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.obsolete.util.LegacyMigrations;
import com.zalrano.hydrocoach.obsolete.util.LegacyStringHelper;

/**
 * Network state for the migration to the cloud database.
 */
public class MigrationConnectivity {

    /**
     * Connects the cloud database before the migration writes to it.
     */
    public static void prepare(Context context) {
        // The context is not used; the call only switches the shared FirebaseDatabase instance
        // online.
        FirebaseDatabase.getInstance().goOnline();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The legacy (v1-v3) database of this device's account is still to be moved into the cloud
     * database: it exists and the migration has not finished.
     */
    public static boolean isMigrationNeeded(Context context) {
        // The done flag is read first, so once it is set the database file is never looked up.
        return !AppPreferences.getInstance(context).isV4MigrationDone()
                && context.getDatabasePath(LegacyMigrations.getDatabaseName(LegacyStringHelper.decode(context))).exists();
    }

    /** The legacy data waits for its migration or the migration runs. */
    public static boolean isMigrating(Context context) {
        return isMigrationNeeded(context) || AppPreferences.getInstance(context).isV4MigrationRunning();
    }

    /** This device's legacy data was moved into the user's cloud data. */
    public static boolean isConnectedToV4(Context context) {
        return AppPreferences.getInstance(context).isV4MigrationDone();
    }
}
