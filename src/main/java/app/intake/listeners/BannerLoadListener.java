/*
 * Callback for when a banner ad is ready. In mode 0 it looks for the view tagged "banner-ad" in
 * the intake activity's root; in any other mode it looks in the dashboard fragment's container. It
 * retags the view and leaves the rest of the placement until after layout, or to the view's
 * message queue.
 */
package app.intake.listeners;

import android.util.Log;
import android.view.View;

import app.ads2.AdReadyCallback;
import app.dashboard.DashboardFragment;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class BannerLoadListener implements AdReadyCallback {

    public final int mode;
    public final Object target;

    public BannerLoadListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReady() {
        switch (mode) {
            case 0: {
                View v = ((IntakeActivity)target).rootLayout.findViewWithTag("banner-ad");
                if (v != null) {
                    // With the new tag, a later onReady no longer finds this view and does
                    // nothing.
                    v.setTag("banner-ad-loaded");
                    Log.d("Intake-Banner-Test", "banner added");
                    v.getViewTreeObserver().addOnGlobalLayoutListener(new BannerLayoutListener(this, v));
                }
                break;
            }
            default: {
                View v = ((DashboardFragment)target).container.findViewWithTag("banner-ad");
                if (v != null) {
                    v.setTag("banner-ad-loaded");
                    // post runs the task on the UI thread after the work already queued, such as
                    // the current layout.
                    v.post(new TaskRunnable(3, this, v));
                }
            }
        }
    }
}
