/*
 * Receives the outcome of a RevenueCat customer-info request for one paywall. On success, the
 * customer info goes to the paywall's static refreshPurchaseState. On failure, the message is
 * logged and shown. onRestoreFinished comes last on both paths, so it always follows either the
 * state update or the error display.
 */
package app.consent;

import app.paywall.PaywallActivity;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import logging.ErrorLogger;

/**
 * The restore request of PaywallActivity.restorePurchases2: imports the restored purchases, then
 * tells the paywall the restore is over; a failure shows the error.
 */
public final class ConsentCallback implements ReceiveCustomerInfoCallback {
    public final PaywallActivity paywall;

    public ConsentCallback(PaywallActivity paywall, boolean flag) {
        this.paywall = paywall;
    }

    @Override
    public void onReceived(CustomerInfo customerInfo) {
        PaywallActivity.refreshPurchaseState(paywall, customerInfo);
        paywall.onRestoreFinished();
    }

    @Override
    public void onError(PurchasesError error) {
        // The message is wrapped in a RuntimeException so the logger receives a throwable that
        // carries the library's text.
        ErrorLogger.logException(new RuntimeException("restore error: " + error.getMessage()));
        paywall.showError(error.getMessage());
        paywall.onRestoreFinished();
    }
}
