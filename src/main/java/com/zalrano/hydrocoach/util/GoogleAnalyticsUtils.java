/*
 * Sends exception, event, timing and purchase hits to Google Analytics through one Tracker built
 * from the global_tracker XML configuration. getInstance lazily creates one shared instance, and
 * each report method builds a single hit and hands it to that tracker.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

/**
 * Class which is used to collect statistic about the application usage.
 * For collecting it's used GoogleAnalytics
 */
public class GoogleAnalyticsUtils {
    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static GoogleAnalyticsUtils sInstance;
    /**
     * The context from the first getInstance call, reused by reportException to build its
     * exception parser.
     */
    private Context mContext;
    private Tracker mTracker;

    public static GoogleAnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsUtils(context);
        }
        return sInstance;
    }

    private GoogleAnalyticsUtils(Context context) {
        mContext = context;
        mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        // Hits from this tracker carry the advertising identifier.
        mTracker.enableAdvertisingIdCollection(true);
    }

    public void reportException(String description, Throwable throwable,
                                boolean fatal) {
        StandardExceptionParser exceptionParser
                = new StandardExceptionParser(mContext, null);
        // The parser's text goes into custom dimension 1, while the caller's description becomes
        // the hit's description.
        String exceptionDescription
                = exceptionParser.getDescription(Thread.currentThread().getName(), throwable);

        // Caps the dimension at 100 characters: a 140-character description is cut to its first
        // 100, and a 60-character one is sent whole.
        int cd_max_len = exceptionDescription.length() <= 100 ? exceptionDescription.length() : 100;
        // Construct the exception hit.
        Tracker defaultTracker = mTracker;
        defaultTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(fatal)
                .setCustomDimension(1, exceptionDescription.substring(0, cd_max_len))
                .build()
        );
    }

    public void reportEvent(String category, String action, String label, Long value) {
        Tracker defaultTracker = mTracker;
        // A null value leaves the event value field out entirely instead of sending zero.
        if (value == null) {
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build()
            );
        } else {
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build()
            );
        }
    }

    /**
     * value is the measured duration, passed straight to the timing hit.
     */
    public void reportTiming(String category, String variable, long value, String label) {
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(variable)
                .setValue(value)
                .setLabel(label)
                .build()
        );
    }

    /**
     * Sends a purchase as an ecommerce event labelled with the item name, with quantity 1 and a
     * fixed brand and affiliation.
     */
    public void reportPurchase(String transactionId, String itemName, double price) {
        Product product = new Product()
                .setName(itemName)
                .setBrand("Hydro Coach")
                .setPrice(price)
                .setQuantity(1);

        // Revenue is recorded as 60 percent of the price, so a price of 2.00 reports revenue 1.20
        // while the product price stays 2.00.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionAffiliation("Hydro Coach")
                .setTransactionRevenue(price * 0.6);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("Ecommerce")
                .setAction("purchase")
                .setLabel(itemName)
                .addProduct(product)
                .setProductAction(productAction);

        mTracker.send(builder.build());
    }
}
