/*
 * Hands a finished batch of results back to the SyncManager of the DelayedRetryTask it was built
 * with, then resumes the sync. run works in a fixed order: it stops the manager's listeners,
 * stores the map under key, and then calls authenticate.
 */
package app.tasks;

import java.util.HashMap;

import app.bratevel.DelayedRetryTask;
import app.bratevel.SyncManager;

/**
 * Kind 3: on the main looper after app.bratevel.DelayedRetryTask's delay, the partner's failed
 * deletions collected so far go under the partner's key (in the partner map once the sync's
 * authentication was checked, in the user map before) and the sync goes on with authenticate, as
 * IntakeCallback kind 2 does after its single read.
 */
public final class TaskRunnable implements Runnable {

    public final DelayedRetryTask task;
    public final String key;
    public final HashMap results;
    public final int kind;

    public TaskRunnable(DelayedRetryTask task, String key, HashMap results, int kind) {
        this.task = task;
        this.key = key;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void run() {
        SyncManager manager = task.syncManager;
        // The listeners are cancelled first, so the manager's listeners are already stopped when
        // the map is stored and authenticate runs.
        manager.cancelListeners();
        // authChecked picks which of the two maps gets the batch. HashMap.put replaces any entry
        // already stored under the same key.
        if (manager.authChecked) {
            manager.syncState.cache.put(key, results);
        } else {
            manager.syncState.metadata.put(key, results);
        }
        manager.authenticate();
    }
}
