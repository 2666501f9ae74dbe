// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases;

import android.content.Context;

/** Stand-in for RevenueCat PurchasesConfiguration: keeps the context and API key. */
public class PurchasesConfiguration {
    public final Context context;
    public final String apiKey;

    PurchasesConfiguration(Builder builder) {
        this.context = builder.context;
        this.apiKey = builder.apiKey;
    }

    public static class Builder {
        final Context context;
        final String apiKey;

        public Builder(Context context, String apiKey) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(this);
        }
    }
}
