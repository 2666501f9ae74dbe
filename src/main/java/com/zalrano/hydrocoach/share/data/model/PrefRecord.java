/*
 * A PurchaseInfo built from a raw sku string, a purchase time and a package name, with the sku
 * turned into a ProductSku before the super call.
 */
package com.zalrano.hydrocoach.share.data.model;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo;

import app.model.ProductSku;

/**
 * A purchase of the legacy preferences as the user's data stores it (prf/purchs/&lt;sku&gt;: when it
 * was bought and in which app), written by the V4 migration.
 */
public class PrefRecord extends PurchaseInfo {

    public PrefRecord() {
    }

    public PrefRecord(String sku, long purchasedAt, String packageNameAtPurchase) {
        super(ProductSku.fromSku(sku), purchasedAt, packageNameAtPurchase);
    }
}
