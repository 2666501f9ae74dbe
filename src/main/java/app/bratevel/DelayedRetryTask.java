/*
 * Timer task that, when it fires on the timer thread, posts a TaskRunnable (mode 3) to the main
 * looper. The runnable carries this task, its key and its result map, so the follow-up runs on the
 * UI thread.
 */
package app.bratevel;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.TimerTask;

import app.tasks.TaskRunnable;

public final class DelayedRetryTask extends TimerTask {

    public final SyncManager syncManager;

    public final String key;
    public final HashMap results;

    public DelayedRetryTask(SyncManager syncManager, String key, HashMap results) {
        this.syncManager = syncManager;
        this.key = key;
        this.results = results;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(this,key,results, 3));
    }
}
