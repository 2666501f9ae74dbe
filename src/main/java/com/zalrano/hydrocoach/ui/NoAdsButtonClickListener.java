/*
 * Click handler that starts the billing purchase flow for the "no_ads" product, with the
 * fragment's activity as both the BillingHelper context and the purchase host.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

import com.zalrano.hydrocoach.BillingHelper;

/**
 * The button of a NoAdsFragment: buys the "no_ads" product.
 */
public class NoAdsButtonClickListener implements View.OnClickListener {
    private final NoAdsFragment fragment;

    public NoAdsButtonClickListener(NoAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BillingHelper.getInstance(fragment.getActivity()).launchPurchaseFlow(fragment.getActivity(), "no_ads");
    }
}
