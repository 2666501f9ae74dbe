/*
 * Static description of the Fitbit connection: display name, icon, unique id and supported
 * transaction types, with support always reported.
 */
package com.zalrano.hydrocoach.connections.fitbit;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.connections.Connection;

public class FitbitInfo extends Connection {

    public static final String DISPLAY_NAME = "Fitbit";
    public static final String UNIQUE_ID = "ftb";

    @Override
    public int getIcon24dp() {
        return R.drawable.ic_connection_fitbit_24dp;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        // Only types 10 and 11, which arePermissionsGranted ties to the nutrition scope.
        return new int[] {
                10,
                11
        };
    }

    @Override
    public boolean isSupported() {
        return true;
    }

}
