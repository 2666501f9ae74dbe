/*
 * Click handler that records an analytics event for the promotion, opens ProActivity, and finishes
 * the promo activity.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.AnalyticsTracker;

/**
 * The button of a PromoActivity: counts the click of its promotion and opens the pro screen in
 * its place.
 */
public class PromoButtonClickListener implements View.OnClickListener {
    private final PromoActivity activity;

    public PromoButtonClickListener(PromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The event action is built from the activity's promoName, so each promotion is counted
        // apart under the shared promotion category.
        AnalyticsTracker.getInstance(activity).trackEvent(activity.getString(R.string.promotion_category),
                activity.promoName + " clicked", "PromoActivity clicked");
        activity.startActivity(new Intent(activity, ProActivity.class));
        // Finishing the activity after starting ProActivity removes the promo from the back stack,
        // so Back does not return to it.
        activity.finish();
    }
}
