/*
 * Identifies an owned item by its sku alone and is immutable once built.
 */
package com.zalrano.hydrocoach.iab;

/**
 * An item the user owns.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
