/*
 * Timer task that StatisticFragment schedules as a timeout beside each child-listener load. When
 * it fires on the Timer's thread, it posts an InvalidationRunnable to the main thread, carrying
 * itself and a code chosen by kind.
 */
package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.invalidation.InvalidationRunnable;

public final class LoadTimeoutTask extends TimerTask {
    public final int kind;
    public final StatisticFragment fragment;

    public LoadTimeoutTask(StatisticFragment statisticFragment, int i) {
        this.kind = i;
        this.fragment = statisticFragment;
    }

    @Override
    public final void run() {
        // showLoading passes kind 1, loadTypes 2, loadGoal 3 and loadChart 0; kind 3 and any other
        // value take the default code 20.
        switch (this.kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 17));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 18));
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 19));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 20));
                return;
        }
    }
}
