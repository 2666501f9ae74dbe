// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat StoreProduct: a product with its id, title, type and price. */
public class StoreProduct {
    private final String id;
    private final ProductType type;
    private final String title;
    private final String description;
    private final Price price;

    public StoreProduct(String id, ProductType type, String title, String description, Price price) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public ProductType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is given unchanged; RevenueCat's name is the title without the app name Google
     * Play appends.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
