/*
 * Completes a direct store-product lookup for the paywall. When the lookup returns at least one
 * product, it buys the first one with the paywall as the activity, and PurchaseResultCallback with
 * kind 0 gets the result. When the list is null or empty, or the lookup fails, it logs the error
 * and the paywall shows the same fixed error string. sku only goes into the log text.
 */
package app.products;

import app.paywall.PaywallActivity;
import app.paywall.PurchaseResultCallback;

import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.List;

import logging.ErrorLogger;

/**
 * Answer to the direct product request of PaywallActivity.purchaseProduct for a sku that is not in
 * the offerings: buys the first product found, or shows the purchase error message.
 */
public final class ProductsCallback implements GetStoreProductsCallback {
    public final PaywallActivity paywall;
    public final String sku;
    public final int kind;

    public ProductsCallback(PaywallActivity paywall, String sku, int kind, boolean flag) {
        this.paywall = paywall;
        this.sku = sku;
        this.kind = kind;
    }

    @Override
    public void onReceived(List<StoreProduct> storeProducts) {
        // A null list is handled like an empty one, so a purchase never starts without a product.
        if (storeProducts == null || storeProducts.isEmpty()) {
            ErrorLogger.logException(new RuntimeException("purchase error: no product " + sku));
            paywall.showMessage(paywall.getString(2131951998), false);
            return;
        }
        // Only the first product is bought; any further products in the list are ignored.
        PurchaseParams params = new PurchaseParams.Builder(paywall, storeProducts.get(0)).build();
        Purchases.getSharedInstance().purchase(params, new PurchaseResultCallback(paywall, 0));
    }

    @Override
    public void onError(PurchasesError error) {
        ErrorLogger.logException(new RuntimeException("purchase error: " + error.getMessage()));
        paywall.showMessage(paywall.getString(2131951998), false);
    }
}
