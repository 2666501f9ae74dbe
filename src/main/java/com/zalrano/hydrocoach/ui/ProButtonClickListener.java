/*
 * Click handler that picks between two billing products, or else sends the user to the store.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

import com.zalrano.hydrocoach.BillingHelper;
import com.zalrano.hydrocoach.util.UIUtils;

/**
 * The button of a ProFragment: users who own no-ads buy "pro_only", users of a cup type
 * "pro_upgrade"; everyone else is sent to the store entry.
 */
public class ProButtonClickListener implements View.OnClickListener {
    private final ProFragment fragment;

    public ProButtonClickListener(ProFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // isPro is checked first, so isPro buys "pro_only" even when hasProEntry is also set.
        // hasProEntry alone buys "pro_upgrade", and when neither flag is set the store entry for
        // the pro version opens.
        if (fragment.isPro || fragment.hasProEntry) {
            BillingHelper.getInstance(fragment.getActivity()).launchPurchaseFlow(fragment.getActivity(),
                    fragment.isPro ? "pro_only" : "pro_upgrade");
        } else {
            UIUtils.navigateToStoreByFlavorProVersion(fragment.getActivity());
        }
    }
}
