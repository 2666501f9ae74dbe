package app.dashboard;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

// Cancel listener that moves the pager on to the next page unless the flag is set
public final class StatisticCancelListener implements DialogInterface.OnCancelListener {
    public final StatisticActivity activity;
    public final boolean forward;

    public StatisticCancelListener(StatisticActivity activity, boolean forward) {
        this.activity = activity;
        this.forward = forward;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With forward unset, cancelling smooth-scrolls to the page after selectedPage. With it
        // set, the pager stays where it is.
        if (!forward) {
            this.activity.pager.setCurrentItem(this.activity.selectedPage + 1, true);
            return;
        }
        int i = StatisticActivity.DEFAULT_ZERO;
        this.activity.getClass();
    }
}
