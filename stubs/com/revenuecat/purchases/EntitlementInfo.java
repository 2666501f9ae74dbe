// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases;

import java.util.Date;

/** Stand-in for RevenueCat EntitlementInfo. */
public final class EntitlementInfo {
    /**
     * Unlike RevenueCat's EntitlementInfo, this stub has no expiration date, store or renewal
     * state.
     */
    private final String identifier;
    private final String productIdentifier;
    private final boolean active;
    private final Date latestPurchaseDate;

    public EntitlementInfo(String identifier, String productIdentifier, boolean active, Date latestPurchaseDate) {
        this.identifier = identifier;
        this.productIdentifier = productIdentifier;
        this.active = active;
        this.latestPurchaseDate = latestPurchaseDate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public boolean isActive() {
        return active;
    }

    public Date getLatestPurchaseDate() {
        return latestPurchaseDate;
    }
}
