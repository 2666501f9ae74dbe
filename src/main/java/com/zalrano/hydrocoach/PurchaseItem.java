/*
 * A plain mutable holder; every field is null until a caller sets it.
 */
package com.zalrano.hydrocoach;

/**
 * A store product: its id, title and localized price.
 */
public class PurchaseItem {
    public String sku;
    public String title;
    public String price;
}
