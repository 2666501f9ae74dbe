/*
 * Hands timer work to the main thread: each run posts a new InvalidationRunnable to the main
 * looper, passing this task, through whose owner field the diary page is reachable. Kinds 0 to 4
 * map to runnable kinds 3 to 7, and any other kind maps to 8.
 */
package app.diary;

import android.os.Handler;
import android.os.Looper;

import app.invalidation.InvalidationRunnable;

import java.util.TimerTask;

public final class HandlerTask extends TimerTask {

    public final int kind;

    public final DiaryDayFragment owner;

    public HandlerTask(DiaryDayFragment diaryDayFragment, int i) {
        super();
        this.kind = i;
        this.owner = diaryDayFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The timer thread must not touch views, so every kind goes through a Handler on
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 3));
                break;
            case 1:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 4));
                break;
            case 2:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 5));
                break;
            case 3:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 6));
                break;
            case 4:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 7));
                break;
            default:
                new Handler(Looper.getMainLooper()).post(new InvalidationRunnable(this, 8));
                break;
        }
    }
}
