/*
 * Looks up owned items by sku.
 */
package com.zalrano.hydrocoach.iap.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory
{
    /**
     * Starts empty and is filled only by code in this package, so a new Inventory owns nothing.
     */
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The purchase of the sku, or null when the user does not own it. */
    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }
}
