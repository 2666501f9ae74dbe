package com.zalrano.hydrocoach.v4migration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Network state for the migration to the cloud database.
 */
public class MigrationConnectivity {

    /**
     * Connects the cloud database before the migration writes to it.
     */
    public static void prepare(Context context) {
        FirebaseDatabase.getInstance().goOnline();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
