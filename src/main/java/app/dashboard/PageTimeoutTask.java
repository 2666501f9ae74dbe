/*
 * Timer task that StatisticPage can schedule. On firing it posts an InvalidationRunnable, built
 * from itself and a code chosen by kind, to the main looper, so the follow-up runs on the UI
 * thread rather than on the Timer thread.
 */
package app.dashboard;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.invalidation.InvalidationRunnable;

public final class PageTimeoutTask extends TimerTask {
    public final int kind;
    public final StatisticPage fragment;

    public PageTimeoutTask(StatisticPage page, int i) {
        this.kind = i;
        this.fragment = page;
    }

    @Override
    public final void run() {
        // Kinds 0, 1 and 2 map to codes 21, 22 and 23; every other kind maps to 24.
        switch (this.kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 21));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 22));
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 23));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 24));
                return;
        }
    }
}
