// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat ProductType. */
public enum ProductType {
    SUBS, INAPP, UNKNOWN
}
