/*
 * Runs on a java.util.Timer thread and hands its work to the Android main thread, where view
 * updates must happen. The kind field picks which runnable is posted. TeamFragment schedules kind
 * 1 for its refresh timer and kind 3 for the adapter timer.
 */
package app.team;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.SwitchRunnable;
import app.invalidation.InvalidationRunnable;

import java.util.TimerTask;

public final class DelayedMainThreadTask extends TimerTask {
    public final int kind;
    public final Object target;

    public DelayedMainThreadTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // Each case builds a new Handler on the main looper and posts a runnable that holds this
        // task. Kind 3 falls through to the default case.
        switch (this.kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 26));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 8));
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 28));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 9));
                return;
        }
    }
}
