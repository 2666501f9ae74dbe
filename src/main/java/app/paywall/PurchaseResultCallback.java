/*
 * Receives the outcome of a RevenueCat purchase started by PaywallActivity.purchaseProduct.
 */
package app.paywall;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import logging.ErrorLogger;

public final class PurchaseResultCallback implements PurchaseCallback
{
    public final int mode;
    public final PaywallActivity paywall;

    public PurchaseResultCallback(final PaywallActivity paywall, final int mode) {
        this.mode = mode;
        this.paywall = paywall;
    }

    @Override
    public final void onCompleted(final StoreTransaction purchase,
                                  final CustomerInfo purchaserInfo) {
        // On success, stored purchases are reconciled from the returned customer info. The changed
        // flag is ignored because refreshPurchaseState already calls onProStateChanged itself.
        PaywallActivity.refreshPurchaseState(
                this.paywall, purchaserInfo
        );
    }

    @Override
    public final void onError(final PurchasesError purchasesError,
                               final boolean userCancelled) {
        // A user cancellation is not logged as an error. The same message string is shown either
        // way, and the cancelled flag is passed so showMessage can tell the two cases apart.
        if (!userCancelled) {
            ErrorLogger.logException(new RuntimeException(
                    "purchase error: " +
                    purchasesError
                    .getMessage())
            );
        }
        this.paywall.showMessage(
                this.paywall.getString(2131951998),
                userCancelled);
    }
}
