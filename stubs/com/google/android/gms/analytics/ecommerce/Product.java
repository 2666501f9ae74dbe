// Stand-in for Google Analytics v4's e-commerce product (com.google.android.gms.analytics, not served).
package com.google.android.gms.analytics.ecommerce;

public class Product {

    private String name;

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Ignored, as are price and quantity; GA v4 sends them.
     */
    public Product setBrand(String brand) {
        return this;
    }

    public Product setPrice(double price) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
