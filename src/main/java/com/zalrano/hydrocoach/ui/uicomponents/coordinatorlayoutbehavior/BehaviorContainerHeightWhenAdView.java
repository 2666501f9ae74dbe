/*
 * Gives a content container a margin as large as a banner ad view tagged as loaded, and puts that
 * margin above or below the container according to a remote-config flag. CoordinatorLayout links
 * the banner through layoutDependsOn and calls onDependentViewChanged each time it changes.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;


import remoteconfig.RemoteConfigDefaults;

public class BehaviorContainerHeightWhenAdView extends CoordinatorLayout.Behavior<View> {

    public BehaviorContainerHeightWhenAdView(Context context, AttributeSet attributeSet) {
        super();
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getTag() == "banner-ad-loaded";
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean bannerAdShow = dependency.getTag() == "banner-ad-loaded";

        if (bannerAdShow) {
            // leave room for the banner either above or below the container
            ViewGroup.MarginLayoutParams currentLayoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            final int height = dependency.getMeasuredHeight();
            // The flag is read again on every change; only one of the two margins is written, and
            // the other keeps its earlier value.
            if (RemoteConfigDefaults.getInstance()
                    .getBoolean("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP")) {
                currentLayoutParams.topMargin = height;
            } else {
                currentLayoutParams.bottomMargin = height;
            }
            child.setLayoutParams(currentLayoutParams);
        }

        // When the tag does not match, no margin is touched and false is returned.
        return bannerAdShow;
    }
}
