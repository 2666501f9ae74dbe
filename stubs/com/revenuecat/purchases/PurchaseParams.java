// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

/** Stand-in for RevenueCat PurchaseParams. */
public final class PurchaseParams {
    public final Activity activity;
    public final Package packageToPurchase;
    public final StoreProduct product;

    PurchaseParams(Builder builder) {
        this.activity = builder.activity;
        this.packageToPurchase = builder.packageToPurchase;
        this.product = builder.product;
    }

    public static class Builder {
        final Activity activity;
        final Package packageToPurchase;
        final StoreProduct product;

        public Builder(Activity activity, Package packageToPurchase) {
            this.activity = activity;
            this.packageToPurchase = packageToPurchase;
            this.product = packageToPurchase.getProduct();
        }

        public Builder(Activity activity, StoreProduct storeProduct) {
            this.activity = activity;
            this.packageToPurchase = null;
            this.product = storeProduct;
        }

        public PurchaseParams build() {
            return new PurchaseParams(this);
        }
    }
}
