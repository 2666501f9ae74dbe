// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;


/** Stand-in for RevenueCat ReceiveCustomerInfoCallback. */
public interface ReceiveCustomerInfoCallback {
    void onReceived(CustomerInfo customerInfo);

    void onError(PurchasesError error);
}
