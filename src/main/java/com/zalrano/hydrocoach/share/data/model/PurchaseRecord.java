/*
 * A PromoUnlock built from raw migration values: the sku string becomes a ProductSku, the second
 * super argument is passed as null, and the campaign is set afterwards through setCampaign.
 */
package com.zalrano.hydrocoach.share.data.model;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock;

import app.model.ProductSku;

/**
 * A product unlocked without a purchase in the legacy preferences (a promo code, a campaign) as the
 * user's data stores it (prf/promos/&lt;sku&gt;), written by the V4 migration.
 */
public class PurchaseRecord extends PromoUnlock {

    public PurchaseRecord() {
    }

    public PurchaseRecord(String sku, String campaign, long unlockedAt, String usedPromoCode, String packageNameAtUnlock) {
        super(ProductSku.fromSku(sku), null, unlockedAt, usedPromoCode, packageNameAtUnlock);
        setCampaign(campaign);
    }
}
