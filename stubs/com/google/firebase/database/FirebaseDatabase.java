// Stand-in for the Firebase Realtime Database (not served): an in-memory tree in this process.
// Writes change the tree at once; listeners hear about it on the main thread (posted, never from
// inside the call that caused it), as with the real client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    /** The address references print (DatabaseReference.toString); nothing is ever sent there. */
    static final String URL = "https://hydrocoach-local.firebaseio.invalid";
    private static final int MAX_TRANSACTION_RETRIES = 25;

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root; // the whole tree (see Nodes)
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
        root = connectedRoot();
    }

    /** The tree in this process is always reachable, so .info/connected is true from the start. */
    private static Object connectedRoot() {
        // Here .info/connected sits in the same tree as the app's own data, so a write at the root
        // or under .info reaches it. The real client keeps .info apart from the data and rejects
        // writes to it.
        return Nodes.set(null, java.util.Arrays.asList(".info", "connected"), 0, Boolean.TRUE);
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Collections.unmodifiableList(Nodes.parsePath(path)));
    }

    /** The tree lives in memory only; there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /** There is no connection to open or close. */
    public void goOnline() {
    }

    /**
     * goOffline does nothing here: .info/connected stays true and writes still complete at once.
     * The real client sets .info/connected to false and holds back write completions until it is
     * online again.
     */
    public void goOffline() {
    }

    /** Writes are applied at once, so none is ever outstanding. */
    public void purgeOutstandingWrites() {
    }

    /** For tests only: empties the tree and drops every listener (pending events of dropped listeners are not delivered). */
    public void resetForTests() {
        synchronized (this) {
            root = connectedRoot();
            for (Registration r : registrations) r.active = false;
            registrations.clear();
        }
    }

    // ---------------------------------------------------------------- engine (package-private)

    /** Applies all writes (path -> node) as one change, then posts the events and the completion. */
    void write(Map<List<String>, Object> writes, DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        synchronized (this) { // posting under the lock keeps the events of successive writes in order
            for (Runnable r : apply(writes)) post(r);
            if (listener != null) post(() -> listener.onComplete(null, ref));
        }
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        List<Runnable> events = Collections.emptyList();
        for (int attempt = 0; ; attempt++) {
            if (attempt == MAX_TRANSACTION_RETRIES) {
                error = DatabaseError.fromCode(DatabaseError.MAX_RETRIES);
                break;
            }
            Object current;
            synchronized (this) {
                current = Nodes.get(root, ref.path);
            }
            Transaction.Result result;
            try {
                // doTransaction runs here on the thread that called runTransaction, before that
                // call returns. The real client calls it on its own run-loop thread instead.
                result = handler.doTransaction(new MutableData(current));
            } catch (Throwable t) {
                error = DatabaseError.fromException(t);
                break;
            }
            if (result == null || !result.isSuccess()) break; // aborted
            synchronized (this) {
                if (Nodes.get(root, ref.path) != current) continue; // changed meanwhile: run again
                Map<List<String>, Object> writes = new HashMap<>();
                writes.put(ref.path, result.node);
                events = apply(writes);
                committed = true;
            }
            break;
        }
        DatabaseError finalError = error;
        boolean finalCommitted = committed;
        synchronized (this) {
            DataSnapshot snapshot = error != null ? null : new DataSnapshot(ref, Nodes.get(root, ref.path), Query.Params.DEFAULT);
            for (Runnable r : events) post(r);
            post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
        }
    }

    /** Changes the tree; returns the events of every listener whose data changed. Holds the lock. */
    private List<Runnable> apply(Map<List<String>, Object> writes) {
        Object before = root;
        Object after = before;
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) after = Nodes.set(after, w.getKey(), 0, w.getValue());
        root = after;
        List<Runnable> events = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.once || !r.touchedBy(writes.keySet())) continue;
            Runnable e = r.changes(Nodes.get(before, r.query.path), Nodes.get(after, r.query.path));
            if (e != null) events.add(e);
        }
        return events;
    }

    synchronized Object read(List<String> path) {
        return Nodes.get(root, path);
    }

    void addListener(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child, once);
        synchronized (this) {
            registrations.add(r);
            post(r.initial(Nodes.get(root, query.path)));
        }
    }

    /** Removes the listener from this query; removing it from a plain reference removes it from every query at that path. */
    synchronized void removeListener(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            boolean sameListener = r.value == listener || r.child == listener;
            if (sameListener && r.query.path.equals(query.path)
                    && (query.params.isDefault() && !query.params.orderSet || r.query.params.equals(query.params))) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private synchronized void unregister(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private synchronized void post(Runnable r) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** One listener on one query. */
    private final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }

        boolean touchedBy(Iterable<List<String>> paths) {
            for (List<String> p : paths) {
                if (Nodes.isPrefix(p, query.path) || Nodes.isPrefix(query.path, p)) return true;
            }
            return false;
        }

        private DataSnapshot snapshot(Object view) {
            return new DataSnapshot(query.getRef(), view, query.params);
        }

        private DataSnapshot childSnapshot(String key, Object node) {
            return new DataSnapshot(query.getRef().child(key), node, Query.Params.DEFAULT);
        }

        Runnable initial(Object node) {
            Object view = query.params.view(node);
            if (value != null) {
                DataSnapshot s = snapshot(view);
                return () -> {
                    if (!active) return;
                    if (once) unregister(this);
                    value.onDataChange(s);
                };
            }
            List<Runnable> events = new ArrayList<>();
            String prev = null;
            for (Map.Entry<String, Object> e : query.params.sortedChildren(view)) {
                DataSnapshot s = childSnapshot(e.getKey(), e.getValue());
                String p = prev;
                events.add(() -> child.onChildAdded(s, p));
                prev = e.getKey();
            }
            return deliver(events);
        }

        /** The events for a change of the data at the query's path, or null if its view is unchanged. */
        Runnable changes(Object before, Object after) {
            Object oldView = query.params.view(before);
            Object newView = query.params.view(after);
            if (Objects.equals(oldView, newView)) return null;
            if (value != null) {
                DataSnapshot s = snapshot(newView);
                return deliver(Collections.singletonList(() -> value.onDataChange(s)));
            }
            Map<String, Object> oldChildren = Nodes.children(oldView), newChildren = Nodes.children(newView);
            List<String> oldOrder = keys(oldView), newOrder = keys(newView);
            List<Runnable> removed = new ArrayList<>(), added = new ArrayList<>(), moved = new ArrayList<>(), changed = new ArrayList<>();
            for (String key : oldOrder) {
                if (!newChildren.containsKey(key)) {
                    DataSnapshot s = childSnapshot(key, oldChildren.get(key));
                    removed.add(() -> child.onChildRemoved(s));
                }
            }
            for (int i = 0; i < newOrder.size(); i++) {
                String key = newOrder.get(i);
                String prev = i == 0 ? null : newOrder.get(i - 1);
                Object was = oldChildren.get(key), now = newChildren.get(key);
                DataSnapshot s = childSnapshot(key, now);
                if (was == null) {
                    added.add(() -> child.onChildAdded(s, prev));
                } else if (!was.equals(now)) {
                    int at = oldOrder.indexOf(key);
                    String prevBefore = at == 0 ? null : oldOrder.get(at - 1);
                    boolean indexChanged = !Objects.equals(query.params.indexValue(key, was), query.params.indexValue(key, now));
                    if (indexChanged && !Objects.equals(prev, prevBefore)) moved.add(() -> child.onChildMoved(s, prev));
                    changed.add(() -> child.onChildChanged(s, prev));
                }
            }
            List<Runnable> events = new ArrayList<>(removed);
            events.addAll(added);
            events.addAll(moved);
            events.addAll(changed);
            return deliver(events);
        }

        private List<String> keys(Object view) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Object> e : query.params.sortedChildren(view)) out.add(e.getKey());
            return out;
        }

        /** Runs the events in order while this registration is still active. */
        private Runnable deliver(List<Runnable> events) {
            return () -> {
                for (Runnable e : events) {
                    if (!active) return;
                    e.run();
                }
            };
        }
    }
}
