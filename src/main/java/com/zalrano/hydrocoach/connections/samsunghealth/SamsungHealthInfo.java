/*
 * Describes the Samsung Health connection to the shared Connection framework. It supplies a fixed
 * id and display name, an icon resource, the transaction type codes it handles, and an API-level
 * check for whether the connection is available.
 */
package com.zalrano.hydrocoach.connections.samsunghealth;

import android.os.Build;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.share.utils.Logger;

public class SamsungHealthInfo extends Connection {
    public static final String TAG = Logger.getTag(SamsungHealthInfo.class);

    public static final String UNIQUE_ID = "smg";
    public static final String DISPLAY_NAME = "Samsung Health";

    @Override
    public boolean isSupported() {
        // Available only on API level 19 or newer; older devices report the connection as
        // unsupported.
        return Build.VERSION.SDK_INT >= 19;
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        return new int[]{
                10,
                11
        };
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public int getIcon24dp() {
        return R.drawable.ic_connection_samsung_health_24dp;
    }

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }
}
