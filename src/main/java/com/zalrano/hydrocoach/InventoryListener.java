/*
 * BillingHelper.queryInventory answers here at once with false and an empty, never null, list.
 */
package com.zalrano.hydrocoach;

import java.util.List;

/**
 * Receives the store's products of a BillingHelper query.
 */
public interface InventoryListener {
    void onInventoryLoaded(boolean success, List<PurchaseItem> items);
}
