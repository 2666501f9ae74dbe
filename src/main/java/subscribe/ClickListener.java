/*
 * One listener class serves every control of the subscribe screen: each instance keeps the screen
 * and a fixed kind, and onClick dispatches on that kind to the screen's plan selection, restore,
 * back or purchase methods. The screen's busy and stalled flags are the shared state. The restore
 * and purchase branches set them before calling out, and every kind except close is ignored while
 * either one is set.
 */
package subscribe;

import android.view.View;

import app.model.ProductSku;

import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

/**
 * The click listeners of the subscribe screen; kind picks the control: 0 restore, 1 the lifetime
 * button, 2 the yearly (time-limited) button, 3 close, 4 a plan row, 5 the purchase action.
 * Purchases and restores go through PaywallActivity and the billing service.
 */
public final class ClickListener implements View.OnClickListener {
    public final SubscribeActivity activity;
    public final int kind;

    public ClickListener(SubscribeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SubscribeActivity a = activity;
        // While a purchase or restore runs the actions wait for it (close stays available).
        if (kind != 3 && (a.busy || a.stalled)) {
            return;
        }
        switch (kind) {
            case 0:
                // stalled is set before the restore starts, so a second tap is dropped by the
                // check above. Nothing in this class clears it again.
                a.stalled = true;
                a.refreshPrices();
                a.restorePurchases2();
                return;
            case 1:
                a.selectPlan(ProductSku.LIFETIME);
                return;
            case 2:
                a.selectPlan(ProductSku.YEARLY);
                return;
            case 3:
                a.onBackPressed();
                return;
            case 4:
                // The plan row is found by identity against the binding's option views. Any other
                // view, including an unknown one, selects the lifetime plan.
                if (view == a.binding.monthlyOption) {
                    a.selectPlan(ProductSku.MONTHLY);
                } else if (view == a.binding.yearlyOption) {
                    a.selectPlan(ProductSku.YEARLY);
                } else {
                    a.selectPlan(ProductSku.LIFETIME);
                }
                return;
            default:
                // Every kind outside 0 to 4 lands here and buys. busy is set first so that
                // repeated taps are ignored while the purchase runs.
                a.busy = true;
                a.refreshPrices();
                // Buys the plan last chosen through selectPlan, so selectedPlan has to be non-null
                // by the time this runs.
                a.purchaseProduct(a.selectedPlan.skuId);
        }
    }
}
