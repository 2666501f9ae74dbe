// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.Offerings;

/** Stand-in for RevenueCat ReceiveOfferingsCallback. */
public interface ReceiveOfferingsCallback {
    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}
