/*
 * Holds a store listing's text fields as given by the store.
 */
package com.zalrano.hydrocoach.iap.impl;

/**
 * The store listing of an item: its sku, title and formatted price.
 */
public class SkuDetails
{
    String mSku;
    String mTitle;
    String mPrice;

    /**
     * The price stays a formatted string and is never parsed into a number.
     */
    public SkuDetails(String sku, String title, String price)
    {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku()
    {
        return mSku;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getPrice()
    {
        return mPrice;
    }
}
