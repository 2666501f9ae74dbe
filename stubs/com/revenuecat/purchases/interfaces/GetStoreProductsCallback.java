// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.List;

/** Stand-in for RevenueCat GetStoreProductsCallback. */
public interface GetStoreProductsCallback {
    void onReceived(List<StoreProduct> storeProducts);

    void onError(PurchasesError error);
}
