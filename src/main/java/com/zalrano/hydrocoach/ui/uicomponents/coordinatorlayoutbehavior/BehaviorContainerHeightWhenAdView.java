package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.ChildBehavior;
import coordinator.ChildLayoutParams;

import remoteconfig.RemoteConfigDefaults;

public class BehaviorContainerHeightWhenAdView extends ChildBehavior {

    public BehaviorContainerHeightWhenAdView(Context context, AttributeSet attributeSet) {
        super();
    }

    @Override
    public final boolean b(View child, View dependency) {
        return dependency.getTag() == "banner-ad-loaded";
    }

    /**
     * Only a view tagged "banner-ad-loaded" leads to a change; otherwise nothing is altered and
     * false is returned.
     */
    @Override
    public final boolean d(CoordinatorLayout parent, View child, View dependency) {
        boolean bannerAdShow = dependency.getTag() == "banner-ad-loaded";

        if (bannerAdShow) {
            // leave room for the banner either above or below the container
            ViewGroup.MarginLayoutParams currentLayoutParams = (ChildLayoutParams) child.getLayoutParams();
            final int height = dependency.getMeasuredHeight();
            // The remote config flag picks the top or bottom margin. The other margin is left
            // untouched, so a margin set under the earlier flag value stays.
            if (RemoteConfigDefaults.getInstance()
                    .getBoolean("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP")) {
                currentLayoutParams.topMargin = height;
            } else {
                currentLayoutParams.bottomMargin = height;
            }
            child.setLayoutParams(currentLayoutParams);
        }

        return bannerAdShow;
    }
}
