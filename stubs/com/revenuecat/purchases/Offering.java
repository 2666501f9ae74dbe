// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.List;

/** Stand-in for RevenueCat Offering. */
public final class Offering {
    private final String identifier;
    private final String serverDescription;
    private final List<Package> availablePackages;

    public Offering(String identifier, String serverDescription, List<Package> availablePackages) {
        this.identifier = identifier;
        this.serverDescription = serverDescription;
        this.availablePackages = Collections.unmodifiableList(availablePackages);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getServerDescription() {
        return serverDescription;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }

    private Package firstOfType(PackageType type) {
        for (Package p : availablePackages) {
            if (p.getPackageType() == type) return p;
        }
        return null;
    }

    public Package getMonthly() {
        return firstOfType(PackageType.MONTHLY);
    }

    public Package getAnnual() {
        return firstOfType(PackageType.ANNUAL);
    }

    public Package getLifetime() {
        return firstOfType(PackageType.LIFETIME);
    }

    public Package getPackage(String identifier) {
        for (Package p : availablePackages) {
            if (p.getIdentifier().equals(identifier)) return p;
        }
        throw new java.util.NoSuchElementException("No package with identifier " + identifier);
    }
}
