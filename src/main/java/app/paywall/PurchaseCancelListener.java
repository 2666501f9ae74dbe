/*
 * Handles cancellation of the purchase dialog built in PaywallActivity.showPurchaseDialog.
 */
package app.paywall;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ProductSku;

public final class PurchaseCancelListener implements DialogInterface.OnCancelListener {

    public final PaywallActivity activity;
    public final ProductSku sku;

    public PurchaseCancelListener(final PaywallActivity activity, final ProductSku sku) {
        this.activity = activity;
        this.sku = sku;
    }
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final PaywallActivity activity = this.activity;
        final ProductSku sku = this.sku;
        // With a product, the activity reports RESULT_OK (-1) with the SKU id under
        // "pro.purchased.sku". Without one, no result is set. The activity is finished in both
        // cases.
        if (sku != null) {
            final Intent intent = new Intent();
            intent.putExtra("pro.purchased.sku", sku.skuId);
            activity.setResult(-1, intent);
        }
        activity.finish();
    }
}
