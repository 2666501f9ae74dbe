// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for RevenueCat CustomerInfo. The stand-in's customer owns nothing unless a test granted a
 * product through Purchases.grantProductForTests.
 */
public final class CustomerInfo {
    private final String originalAppUserId;
    private final Map<String, Date> purchaseDates;
    private final Set<String> activeSubscriptions;
    private final EntitlementInfos entitlements;

    public CustomerInfo(String originalAppUserId, Map<String, Date> purchaseDates, Set<String> activeSubscriptions,
                        EntitlementInfos entitlements) {
        this.originalAppUserId = originalAppUserId;
        this.purchaseDates = Collections.unmodifiableMap(new LinkedHashMap<>(purchaseDates));
        this.activeSubscriptions = Collections.unmodifiableSet(new LinkedHashSet<>(activeSubscriptions));
        this.entitlements = entitlements;
    }

    public String getOriginalAppUserId() {
        return originalAppUserId;
    }

    public Set<String> getAllPurchasedProductIds() {
        return purchaseDates.keySet();
    }

    /** Alias of getAllPurchasedProductIds (older RevenueCat name). */
    public Set<String> getAllPurchasedSkus() {
        return getAllPurchasedProductIds();
    }

    public Date getPurchaseDateForProductId(String productId) {
        return purchaseDates.get(productId);
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
