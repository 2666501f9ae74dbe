/*
 * BillingHelper.startSetup calls this before returning, and always with false.
 */
package com.zalrano.hydrocoach;

/**
 * Told whether the store connection of BillingHelper is ready.
 */
public interface BillingSetupListener {
    void onSetupFinished(boolean result);
}
