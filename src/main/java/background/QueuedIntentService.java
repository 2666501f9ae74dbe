/*
 * Handles started-service work one intent at a time. onStartCommand wraps each intent and its
 * start id in a Message and queues it on a HandlerThread. That thread's handler calls
 * beforeHandleIntent and then onHandleIntent for one message at a time. After each message, the
 * start id's entries are dropped from pendingFlags and pendingDays; subclasses create and fill
 * these maps, and while they stay null the removal is skipped. onDestroy quits the looper, so
 * messages still queued at that point are not handled.
 */
package background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;

/**
 * A started service that handles its intents one after the other on a worker thread, like
 * IntentService, and stops itself once the last one is handled. Subclasses start the worker in
 * onCreate (startWorker) and keep per-start data in the maps below.
 */
public abstract class QueuedIntentService extends Service {
    public final String name;
    /** Partner connections by unique id, handed to the handling (the drink-log services fill it: DrinkLogCrud.initPartners). */
    public HashMap pendingCallbacks = new HashMap();
    /** Per start id: the diary day of a database operation. */
    public SparseArray<Long> pendingDays = null;
    /** Per start id: the start is still queued. */
    public SparseBooleanArray pendingFlags = null;

    private volatile Looper workerLooper;
    private volatile Handler workerHandler;

    public QueuedIntentService(String name) {
        super();
        this.name = name;
    }

    /** Handles one intent on the worker thread. */
    public abstract void onHandleIntent(Intent intent);

    /** Runs on the worker thread before onHandleIntent (the drink-log services read the day total here). */
    public void beforeHandleIntent(Intent intent, int startId) {
    }

    /** Starts the worker thread; the subclasses call it from onCreate. */
    public final void startWorker() {
        // A second call keeps the thread already running, so both onCreate and onStartCommand can
        // call this without starting a second worker.
        if (workerHandler != null) return;
        HandlerThread thread = new HandlerThread("QueuedIntentService[" + name + "]");
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler below is
        // never built on a null looper.
        workerLooper = thread.getLooper();
        workerHandler = new Handler(workerLooper) {
            @Override
            public void handleMessage(Message msg) {
                beforeHandleIntent((Intent) msg.obj, msg.arg1);
                onHandleIntent((Intent) msg.obj);
                if (pendingFlags != null) pendingFlags.delete(msg.arg1);
                if (pendingDays != null) pendingDays.remove(msg.arg1);
                // Stops only when this was the latest start, so intents queued later still run.
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (workerHandler == null) startWorker();
        Message msg = workerHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        workerHandler.sendMessage(msg);
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to redeliver intents still waiting in the queue.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (workerLooper != null) workerLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
