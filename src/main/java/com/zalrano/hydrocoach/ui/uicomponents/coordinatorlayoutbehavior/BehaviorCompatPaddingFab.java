/*
 * Keeps a floating action button above a banner ad view once that view carries the banner-loaded
 * tag, and leaves every other dependency to FloatingActionButton.Behavior. CoordinatorLayout uses
 * layoutDependsOn to find the banner, then calls onDependentViewChanged whenever the banner
 * changes.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;


public class BehaviorCompatPaddingFab extends FloatingActionButton.Behavior {
    public BehaviorCompatPaddingFab() {
        super();
    }

    public BehaviorCompatPaddingFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean getInsetDodgeRect(CoordinatorLayout parent, FloatingActionButton child, Rect rect) {
        // Reports that no dodge rect was filled in, so the base class's inset calculation is not
        // used for this button.
        return false;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency.getTag() == "banner-ad-loaded";
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean bannerAdShown = dependency.getTag() == "banner-ad-loaded";

        if (bannerAdShown) {
            // keep the button above the loaded banner ad
            ViewGroup.MarginLayoutParams currentLayoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Replaces any earlier bottom margin: a banner measuring 150px gives a 150px margin.
            currentLayoutParams.bottomMargin = dependency.getMeasuredHeight();
            child.setLayoutParams(currentLayoutParams);
        } else {
            super.onDependentViewChanged(parent, child, dependency);
        }

        // True tells the parent that the button's layout was changed.
        return bannerAdShown;
    }

    public final boolean s(FloatingActionButton child, Rect dependency) {
        return false;
    }
}
