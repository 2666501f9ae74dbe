/*
 * Applied to the pager's current page, with the mode chosen at construction.
 */
package app.dashboard;

import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

// Runnable that updates the empty state of the statistic page currently shown
public final class StatisticRefresher implements Runnable {
    public final int mode;
    public final StatisticActivity activity;

    public StatisticRefresher(StatisticActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int i = StatisticActivity.DEFAULT_ZERO;
                // Mode 0 shows the empty state only for a user without pro on the first page
                // (selectedPage 0 or less).
                activity.getFragmentAt(activity.pager.getCurrentItem()).setEmptyState(
                        !activity.hasPro && activity.selectedPage <= 0);
                break;
            default:
                // Any other mode clears the empty state, and does nothing while the adapter or
                // pager is null.
                if (activity.pagerAdapter == null || activity.pager == null) {
                    return;
                }
                ((StatisticPage) activity.pagerAdapter.instantiateItem(activity.pager, activity.pager.getCurrentItem())).setEmptyState(false);
                break;
        }
    }
}
