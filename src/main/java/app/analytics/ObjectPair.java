/*
 * Finishes a purchase that had to wait for offerings. When the offerings arrive, they are stored
 * on the PaywallActivity and the purchase of sku starts. When the request fails, the error is
 * logged and the screen shows a message.
 */
package app.analytics;

import app.paywall.PaywallActivity;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import logging.ErrorLogger;

/**
 * The offerings request a purchase makes when the offerings were not loaded yet (the kind-22 role
 * of the merged AnalyticsHelper): stores them on the paywall and starts the purchase of the sku.
 */
public final class ObjectPair implements ReceiveOfferingsCallback {
    public final PaywallActivity screen;
    public final String sku;
    public final int kind;

    public ObjectPair(PaywallActivity screen, String sku, int kind, boolean flag) {
        this.screen = screen;
        this.sku = sku;
        this.kind = kind;
    }

    /**
     * Reports the failed offerings request and shows an error message.
     */
    @Override
    public void onError(PurchasesError e) {
        // The RuntimeException is created here and carries only the library error's message text,
        // so the logged stack trace starts in this callback.
        ErrorLogger.logException(new RuntimeException("purchase error: " + e.getMessage()));
        screen.showMessage(screen.getString(2131951998), false);
    }

    @Override
    public void onReceived(Offerings offerings) {
        // Offerings are stored before the purchase starts.
        screen.offerings = offerings;
        screen.purchaseProduct(sku);
    }
}
