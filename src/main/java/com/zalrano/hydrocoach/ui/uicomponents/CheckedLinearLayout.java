package com.zalrano.hydrocoach.ui.uicomponents;

import app.diary.ItemActionListener;

import P2.CheckedChangeListener;

import app.model.ProductSku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

/**
 * The <b>CheckedLinearLayout</b> implements {@link android.widget.Checkable} interface with events.<br>
 * When root is checked it will pass checked state to all children that implement
 * Checkable interface also.<br>
 * It is used in SubscribeActivity
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Also reflected in the drawable state and pushed to Checkable children.
     */
    public boolean checked = false;
    public CheckedChangeListener checkedChangeListener = null;


    //region Inits

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion


    //region Overriden methods

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setChecked(boolean c) {
        // A disabled layout ignores changes, and setting the current value is a no-op, so children
        // and the listener are not hit twice.
        if (isEnabled() && this.checked != c) {
            this.checked = c;
            refreshDrawableState();

            // loop through views and check if view implement Checkable
            // if it does, pass the checked state to the view
            for (int i = 0, n = getChildCount(); i < n; i++) {
                // Only direct children are reached, not deeper descendants.
                View curr = getChildAt(i);
                if (curr instanceof Checkable)
                    ((Checkable) curr).setChecked(c);
            }

            // fire event
            if (this.checkedChangeListener != null) {
                // The listener must be an ItemActionListener whose activity is a
                // SubscribeActivity. Any other listener throws ClassCastException here.
                ItemActionListener listener = (ItemActionListener) this.checkedChangeListener;
                SubscribeActivity activity = (SubscribeActivity) listener.owner;

                // Only checking selects a plan. Unchecking leaves the activity's selection as it
                // was.
                if(this.checked) {
                    int id = getId();
                    if (id == R.id.monthly_option) {
                        activity.selectPlan(ProductSku.MONTHLY);
                    } else if (id == R.id.yearly_option) {
                        activity.selectPlan(ProductSku.YEARLY);
                    } else if (id == R.id.lifetime_option) {
                        // The lifetime option keeps the current SKU while a valid subscription
                        // exists, and otherwise selects LIFETIME.
                        activity.selectPlan(activity.subscription != null && activity.subscription.isValid() ?
                                activity.subscription.getSku() : ProductSku.LIFETIME);
                    }
                }
            }
        }
    }

    @Override
    public final void toggle() {
        // This goes through setChecked, so the enabled check, child propagation and plan selection
        // all apply.
        setChecked(!this.checked);
    }

    //endregion


    //region Public methods

    public void setOnCheckedChangeListener(CheckedChangeListener ccl) {
        this.checkedChangeListener = ccl;
    }

    //endregion

}
