/*
 * Configures the RevenueCat Purchases SDK at startup with a fixed API key. It then returns the
 * shared instance that other code, such as BaseActivity's login of the current user, reaches
 * through Purchases.getSharedInstance().
 */
package com.zalrano.hydrocoach.startup;

import androidx.startup.Initializer;

import android.content.Context;

import app.paywall.PaywallActivity;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import java.util.Collections;
import java.util.List;

public class RevenueCatInitializer implements Initializer {
    @Override
    public final List dependencies() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public final Object create(Context context) {
        int mode = PaywallActivity.DEFAULT_FLAG;
        // configure must run before getSharedInstance, since the shared instance exists only once
        // the SDK has been configured.
        Purchases.configure(new PurchasesConfiguration.Builder(context, "WWSslXyilROXJktbfUZajVIQaukxSQgC").build());
        return Purchases.getSharedInstance();
    }
}
