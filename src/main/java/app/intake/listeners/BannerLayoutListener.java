/*
 * Runs once, after the first layout pass of a newly loaded banner on the intake screen. It removes
 * itself, tells the coordinator root that the banner changed so dependent views lay out again,
 * sets the banner background, and lifts the banner above a snackbar if one is showing.
 * BannerLoadListener creates it in mode 0, so the owner's target must be the intake activity.
 */
package app.intake.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BannerLoadListener owner;
    public final View banner;

    public BannerLayoutListener(BannerLoadListener owner, View banner) {
        this.owner = owner;
        this.banner = banner;
    }

    @Override
    public final void onGlobalLayout() {

        final View v = banner;
        // Removing itself first makes the work one-shot; otherwise every later layout pass would
        // repeat it.
        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ((IntakeActivity)owner.target).rootLayout.dispatchDependentViewsChanged(v);

        v.setBackgroundColor(-14671839);

        if (((IntakeActivity)owner.target).snackbar != null) {
            final CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams)v.getLayoutParams();

            // If snackbar is being displayed, adjust the position of the
            // banner to be visible above the snackbar
            layoutParams.bottomMargin =
                    ((IntakeActivity)owner.target).snackbar.getView().getMeasuredHeight();
            v.setLayoutParams(layoutParams);
        }
    }
}
