/*
 * The fallback half of the SyncListener pair. Scheduled on the shared Timer, it stops that timer,
 * detaches the listener from the same reference and writes the value.
 */
package app.sync;

import com.google.firebase.database.DatabaseReference;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The timed fallback of a SyncListener: when the read has not answered in time, the listener is
 * detached and the value from before the change is written for the earlier day.
 * Kind 1 is the pregnancy flag, kind 0 the nursing flag.
 */
public final class SyncTask extends TimerTask {
    public final Timer timer;
    public final DatabaseReference ref;
    public final SyncListener listener;
    public final boolean value;
    public final int kind;

    public SyncTask(Timer timer, DatabaseReference ref, SyncListener listener, boolean value, int kind) {
        this.timer = timer;
        this.ref = ref;
        this.listener = listener;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        timer.cancel();
        ref.removeEventListener(listener);
        // Unlike the listener, this write does not first check whether the node already holds a
        // value; it overwrites unconditionally.
        ref.setValue(value);
    }
}
