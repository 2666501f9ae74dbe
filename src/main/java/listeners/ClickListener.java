/*
 * One listener class serves every control of OneShotSaleActivity, and kind picks the action. Close
 * comes first. Restore and buy are blocked while either the purchasing or the restoring flag is
 * set, and each sets its flag before it starts.
 */
package listeners;

import android.view.View;

import app.model.ProductSku;

import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

/**
 * The controls of the one-shot sale screen; kind picks the control: 0 close (asks before leaving),
 * 2 restore, and 1, 3, 4 (the purchase area and the price buttons) buy the campaign's product
 * through PaywallActivity and the billing service.
 */
public final class ClickListener implements View.OnClickListener {
    public final OneShotSaleActivity activity;
    public final int kind;

    public ClickListener(OneShotSaleActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        OneShotSaleActivity a = activity;
        // Close is tested before the busy guard, so it still works during a purchase or a restore.
        if (kind == 0) {
            a.onBackPressed();
            return;
        }
        // While a purchase or restore runs the other controls wait for it.
        if (a.purchasing || a.restoring) {
            return;
        }
        if (kind == 2) {
            // The flag is set before the restore starts, so a second tap meets the guard above and
            // returns.
            a.restoring = true;
            a.refreshPrices();
            a.restorePurchases2();
            return;
        }
        // Without a campaign the lifetime product is bought. Any kind other than 0 and 2 reaches
        // this purchase path.
        final ProductSku sku = a.campaign != null ? a.campaign.getSku() : ProductSku.LIFETIME;
        a.purchasing = true;
        a.refreshPrices();
        a.purchaseProduct(sku.skuId);
    }
}
