/*
 * Multi-purpose callback for SyncManager, where kind picks what a completed task does next. The
 * partner callbacks record ready partner ids and loaded transactions in the shared SyncState, then
 * call back into the manager. In onComplete, a failed task sets useTimer, so the next read uses a
 * child-event listener plus a one-second timer. A successful task uses a single-value read
 * instead. Before attaching any new listener, the code cancels existing ones and checks stopped.
 */
package app.bratevel;

import dates.DateKeys;
import app.handlers.DelegatingHolder;
import app.intake.listeners.IntakeCallback;
import app.listeners.EventAdapter;
import app.multiplex.ComponentAdapter;
import app.util.ConverterHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class SyncCompleteListener implements ResolutionListener, SyncInitListener, OnCompleteListener, DrinksCallback {

    public final int kind;

    public final SyncManager syncManager;

    public SyncCompleteListener(SyncManager syncManager, int kind) {
        this.kind = kind;
        this.syncManager = syncManager;
    }

    /**
     * Only successful partners are added to pendingIds, but resolveHandlers runs after every
     * report, whether it failed or succeeded.
     */
    public void onPartnerReady(PartnerConnector connector, boolean successful) {
        if (successful) {
            syncManager.syncState.pendingIds.add(connector.getInfo().getUniqueId());
        }
        syncManager.resolveHandlers();
    }

    /**
     * A second load for the same key replaces the earlier list in pendingByType.
     */
    public void onTransactionsLoaded(String key, ArrayList list) {
        syncManager.syncState.pendingByType.put(key, list);
        syncManager.requestDrinks();
    }

    @Override
    public void onComplete(Task task) {


        switch (kind) {
            case 2:
                syncManager.useTimer = !task.isSuccessful();
                // Each completion of this kind consumes one name from connectQueue, and that name
                // becomes the last segment of the read path below.
                String name = (String) syncManager.connectQueue.pop();
                syncManager.cancelListeners();
                if (!syncManager.stopped) {
                    HashMap hashMap = new HashMap();
                    // The path is con-drnk-del-fail, then the day key of today's reminder window
                    // start, then the name. The same hashMap instance goes to whichever handler is
                    // created and, on the timer path, to the retry task.
                    syncManager.profileTask = com.bumptech.glide.UserAndUiHelpers.userRef(syncManager.syncState.user).child("con-drnk-del-fail").child(DateKeys.dayKey(syncManager.syncState.reminderTime.startOfToday)).child(name);
                    if (syncManager.useTimer) {
                        syncManager.watcher = new EventAdapter(syncManager, hashMap, 9, false);
                        // Cancelling the earlier timer leaves at most one delayed task pending
                        // through this field.
                        if (syncManager.timer != null) {
                            syncManager.timer.cancel();
                        }
                        syncManager.timer = new Timer();
                        syncManager.timer.schedule(new DelayedRetryTask(syncManager, name, hashMap), 1000);
                        syncManager.profileTask.addChildEventListener(syncManager.watcher);
                    } else {
                        syncManager.profileListener = new IntakeCallback(syncManager, hashMap, name, 2);
                        syncManager.profileTask.addListenerForSingleValueEvent(syncManager.profileListener);
                    }
                }


                break;
            case 3:
                syncManager.useTimer = !task.isSuccessful();
                syncManager.cancelListeners();
                if (!syncManager.stopped) {
                    // Reads today's con-drnk-del-pen node, keyed by the same day key as the
                    // failure path.
                    syncManager.container = com.bumptech.glide.UserAndUiHelpers.userRef(syncManager.syncState.user).child("con-drnk-del-pen").child(DateKeys.dayKey(syncManager.syncState.reminderTime.startOfToday));
                    if (syncManager.useTimer) {
                        syncManager.watcher2 = new ComponentAdapter(syncManager, 21);
                        if (syncManager.timer != null) {
                            syncManager.timer.cancel();
                        }
                        syncManager.timer = new Timer();
                        syncManager.timer.schedule(new DelayedSyncTask(syncManager, 2), 1000);
                        syncManager.container.addChildEventListener(syncManager.watcher2);
                    } else {
                        syncManager.listener = new SyncStepHandler(syncManager, 5);
                        syncManager.container.addListenerForSingleValueEvent(syncManager.listener);
                    }
                }
                break;


            // A completion with finished unset only marks finished and calls requestDrinks. A
            // later one, with finished already true, replaces results and reads today's drink
            // records.
            default:
                syncManager.useTimer = !task.isSuccessful();
                if (!syncManager.finished) {
                    syncManager.finished = true;
                    syncManager.requestDrinks();
                } else {
                    syncManager.cancelListeners();
                    if (!syncManager.stopped) {
                        // results is replaced rather than cleared, so a list handed out earlier
                        // keeps its contents.
                        syncManager.syncState.results = new ArrayList();
                        syncManager.container2 = ConverterHelper.drinkRecordRef(syncManager.syncState.user, syncManager.syncState.reminderTime.startOfToday);
                        if (syncManager.useTimer) {
                            syncManager.watcher3 = new DelegatingHolder(syncManager, 24);
                            if (syncManager.timer != null) {
                                syncManager.timer.cancel();
                            }
                            syncManager.timer = new Timer();
                            syncManager.timer.schedule(new DelayedSyncTask(syncManager, 3), 1000);
                            syncManager.container2.addChildEventListener(syncManager.watcher3);
                        } else {
                            syncManager.listener2 = new SyncStepHandler(syncManager, 0);
                            syncManager.container2.addListenerForSingleValueEvent(syncManager.listener2);
                        }
                    }
                }


                break;
        }
    }


    /**
     * Ignores which partner finished and whether it succeeded; every report reruns
     * initializeHandlers.
     */
    @Override
    public void onInitFinished(PartnerConnector partnerConnector, boolean b) {
        syncManager.initializeHandlers();
    }
}
