/*
 * Reads a day node once and fills it only while it is still empty, racing a SyncTask scheduled on
 * the same Timer. The first answer, data or error, cancels that timer and detaches this listener
 * from the reference. Only the data path can write.
 */
package app.sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

/**
 * Keeps a profile flag in force for an earlier day: when the day's node (prgnc or nrsg) holds
 * nothing yet, the value from before the change is written there. The first answer cancels the
 * timer (and so the SyncTask that would write without a read) and detaches this listener.
 * Kind 1 is the pregnancy flag, kind 0 the nursing flag; both write a boolean.
 */
public final class SyncListener implements ValueEventListener {
    public final Timer timer;
    public final DatabaseReference ref;
    public final boolean value;
    public final int kind;

    public SyncListener(Timer timer, DatabaseReference ref, boolean value, int kind) {
        this.timer = timer;
        this.ref = ref;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Cancelling first keeps the pending SyncTask from writing over the node after this read
        // has decided.
        timer.cancel();
        ref.removeEventListener(this);
        // An existing value, even false, is left as it stands; only a missing node gets the stored
        // value.
        if (!snapshot.exists()) {
            ref.setValue(value);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A failed read writes nothing, yet still disarms the timer, so no fallback write follows
        // either.
        timer.cancel();
        ref.removeEventListener(this);
    }
}
