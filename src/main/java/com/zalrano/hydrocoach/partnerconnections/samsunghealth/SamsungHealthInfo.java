/*
 * Gives the sync framework this partner's description: a fixed display name, icon and unique id,
 * support reported unconditionally, and transaction types 10 and 11, which the connection class
 * maps to water-intake read and write permissions.
 */
package com.zalrano.hydrocoach.partnerconnections.samsunghealth;

import app.bratevel.BrateVelProvider;

import util.ValueUtils;

public class SamsungHealthInfo extends BrateVelProvider
{
    public static final String TAG = ValueUtils.makeLogTag("SamsungHealthInfo");
    public static final String DISPLAY_NAME = "Samsung Health";
    public static final String UNIQUE_ID = "smg";

    @Override
    public int getIcon24dp()
    {
        return 2131231723;
    }

    @Override
    public String getUniqueId()
    {
        return UNIQUE_ID;
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public int[] getSupportedTransactionTypes()
    {
        return new int[]{
                10,
                11
        };
    }

    @Override
    public String getDisplayName()
    {
        return DISPLAY_NAME;
    }
}
