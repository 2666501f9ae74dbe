/*
 * Answers the BrateVelProvider queries for the Fitbit partner with constants; no method reads
 * state or input.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit;

import app.bratevel.BrateVelProvider;

public class FitbitInfo extends BrateVelProvider {
    public static final String DISPLAY_NAME = "Fitbit";
    public static final String UNIQUE_ID = "ftb";

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        // A new array is built on every call, so a caller changing it affects no other caller.
        return new int[]{10, 11};
    }

    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public int getIcon24dp() {
        return 2131231720;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
