/*
 * Identifies an owned item by its sku alone.
 */
package com.zalrano.hydrocoach.iap.impl;

/**
 * An item the user owns.
 */
public class Purchase
{
    String mSku;

    public Purchase(String sku)
    {
        mSku = sku;
    }

    public String getSku()
    {
        return mSku;
    }
}
