/*
 * Moves a view upward in step with a Snackbar in the same CoordinatorLayout, using the same offset
 * rule as the linear-layout variant.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;


public class BehaviorSnackbarTextView extends CoordinatorLayout.Behavior<View> {

    public BehaviorSnackbarTextView(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The shift is the visible height of the snackbar, negated: translationY 48 with height
        // 120 gives -72, and any result above 0 is clamped to 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
