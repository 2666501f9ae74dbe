// Stand-in for the Firebase Realtime Database (not served): a location in the in-memory tree of this
// process, with writes (set, update, remove, push, transactions) applied at once and events posted.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    /** Told (on the main thread) when a write is done; error is always null here. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, Params.DEFAULT);
    }

    /** A child location; {@code pathString} may hold several segments ("a/b/c"). */
    public DatabaseReference child(String pathString) {
        List<String> segments = Nodes.parsePath(pathString);
        if (segments.isEmpty()) throw new DatabaseException("Invalid Firebase Database path: " + pathString);
        return new DatabaseReference(db, Nodes.concat(path, segments));
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, Collections.emptyList());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    // ---------------------------------------------------------------- writes

    public Task<Void> setValue(Object value) {
        db.write(single(path, ClassMapper.toNode(value)), null, this);
        // The task comes back already complete, because the tree has already changed by this line;
        // removeValue and updateChildren below do the same. The real client completes the task
        // only once the server has accepted the write, and fails it if the server refuses.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(single(path, ClassMapper.toNode(value)), listener, this);
    }

    public Task<Void> removeValue() {
        db.write(single(path, null), null, this);
        return Tasks.forResult(null);
    }

    public void removeValue(CompletionListener listener) {
        db.write(single(path, null), listener, this);
    }

    /** Writes every entry ("a/b/c" keys are relative paths) in one step, then raises the events. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        db.write(updates(update), null, this);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(updates(update), listener, this);
    }

    public void runTransaction(Transaction.Handler handler) {
        runTransaction(handler, true);
    }

    /** Runs {@code handler.doTransaction} on the current data and writes its result if the data did not change meanwhile. */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        // fireLocalEvents is ignored, so listeners only ever hear the written result, after the
        // commit. With true, the real client also raises events for the handler's result before
        // the server has accepted it.
        db.transaction(this, handler);
    }

    private static Map<List<String>, Object> single(List<String> path, Object node) {
        Map<List<String>, Object> m = new LinkedHashMap<>();
        m.put(path, node);
        return m;
    }

    private Map<List<String>, Object> updates(Map<String, Object> update) {
        if (update == null) throw new NullPointerException("Can't pass null for argument 'update' in updateChildren()");
        Map<List<String>, Object> out = new LinkedHashMap<>();
        List<List<String>> paths = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> relative = Nodes.parsePath(e.getKey());
            if (relative.isEmpty()) throw new DatabaseException("Invalid path in updateChildren: " + e.getKey());
            for (List<String> other : paths) {
                if (Nodes.isPrefix(other, relative) || Nodes.isPrefix(relative, other)) {
                    throw new DatabaseException("Path '/" + String.join("/", other) + "' is an ancestor of '/"
                            + String.join("/", relative) + "' in an update.");
                }
            }
            paths.add(relative);
            out.put(Nodes.concat(path, relative), ClassMapper.toNode(e.getValue()));
        }
        return out;
    }

    // ---------------------------------------------------------------- identity

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(FirebaseDatabase.URL);
        // Segments are appended as they are. The real client percent-encodes each segment, so keys
        // with spaces or similar characters print differently there.
        for (String segment : path) sb.append('/').append(segment);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).db == db && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** Firebase push keys: 8 characters of time, then 12 random ones, incremented within one millisecond. */
    private static final class PushIds {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final Random RANDOM = new Random();
        private static final int[] lastRandom = new int[12];
        private static long lastTime = Long.MIN_VALUE;

        static synchronized String next() {
            long now = Math.max(System.currentTimeMillis(), lastTime);
            boolean sameTime = now == lastTime;
            lastTime = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--) {
                id[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            }
            for (int i = 0; i < 12; i++) id[8 + i] = CHARS.charAt(lastRandom[i]);
            return new String(id);
        }
    }
}
