/*
 * Receives the answer to a paywall offerings request. A success stores the offerings on that
 * paywall screen and then calls its onPurchaseFinished so the screen can refresh. A failure only
 * logs.
 */
package app.settings;

import app.paywall.PaywallActivity;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import logging.ErrorLogger;

/**
 * The offerings request of PaywallActivity.onReady: keeps the offerings on the paywall and lets it show their prices.
 */
public final class SettingsCache implements ReceiveOfferingsCallback {
    public final PaywallActivity paywall;
    public final int kind;

    public SettingsCache(PaywallActivity paywall, int kind) {
        this.paywall = paywall;
        this.kind = kind;
    }

    @Override
    public void onReceived(Offerings offerings) {
        paywall.offerings = offerings;
        // the screen shows the prices of the plans now known
        paywall.onPurchaseFinished();
    }

    @Override
    public void onError(PurchasesError error) {
        // Only the error message is kept, wrapped in a RuntimeException for the logger; the
        // paywall's offerings stay as they were.
        ErrorLogger.logException(new RuntimeException("offerings error: " + error.getMessage()));
    }
}
