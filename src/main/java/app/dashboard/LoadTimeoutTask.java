package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Load timeout for the statistic export. Timer tasks run on the timer's own thread, so the work is
 * posted to the main looper. The kind is the step the timer was set for, and the task moves the
 * chain on to the step after it: 1 (range counts) to loadTypes, 2 (first date) to loadGoal, 3
 * (weights) to loadChart and 0 (last update) to startExport.
 */
public final class LoadTimeoutTask extends TimerTask {
    public final int kind;
    public final StatisticFragment fragment;

    public LoadTimeoutTask(StatisticFragment statisticFragment, int i) {
        this.kind = i;
        this.fragment = statisticFragment;
    }

    @Override
    public final void run() {
        final StatisticFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(() -> StatisticFragment.startExport(fragment));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(() -> StatisticFragment.loadTypes(fragment));
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(() -> StatisticFragment.loadGoal(fragment));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(() -> StatisticFragment.loadChart(fragment));
                return;
        }
    }
}
