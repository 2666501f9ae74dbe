/*
 * Fills the caller's map as child events arrive: an add or a change stores the child's value
 * mapped to its key, a removal deletes an entry holding the removed key, and a cancel stops the
 * sync manager. The map object belongs to the caller, so the caller sees each change directly.
 */
package app.listeners;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;

import app.bratevel.SyncManager;

/**
 * Kind 9: the timed variant of the partner sync's read of a partner's failed drink deletions
 * (users/&lt;uid&gt;/con-drnk-del-fail/&lt;day&gt;/&lt;partner&gt;, see SyncCompleteListener kind 2): the
 * children are collected as they arrive, each child's string value mapped to its key (as
 * IntakeCallback kind 2 does in one read); app.bratevel.DelayedRetryTask hands the map on after
 * its delay. A read error stops the sync.
 */
public final class EventAdapter implements ChildEventListener {

    public final SyncManager syncManager;
    public final HashMap results;
    public final int kind;
    public final boolean finished;

    public EventAdapter(SyncManager syncManager, HashMap results, int kind, boolean finished) {
        this.syncManager = syncManager;
        this.results = results;
        this.kind = kind;
        this.finished = finished;
    }

    /**
     * Non-string, empty or missing values and keys are dropped. For example, child k1 holding abc
     * stores abc -> k1, and another child with the same value replaces k1 as its key.
     */
    private void put(DataSnapshot snapshot) {
        String value;
        String key = snapshot.getRef().getKey();
        try {
            value = snapshot.getValue(String.class);
        } catch (Exception unused) {
            value = null;
        }
        if (!(TextUtils.isEmpty(value) || TextUtils.isEmpty(key))) {
            results.put(value, key);
        }
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        String key = snapshot.getRef().getKey();
        // Removing through values() drops one entry whose value equals the removed child's key,
        // and that removal also shows in the map itself.
        results.values().remove(key);
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
        syncManager.stop();
    }
}
