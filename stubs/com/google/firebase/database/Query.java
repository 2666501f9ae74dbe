// Stand-in for the Firebase Realtime Database (not served): a query over the in-memory tree
// (ordering, ranges, limits) and the place where listeners are added and removed.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Collections;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final Params params;

    Query(FirebaseDatabase db, List<String> path, Params params) {
        this.db = db;
        this.path = path;
        this.params = params;
    }

    // ---------------------------------------------------------------- listeners

    /** Called with the data now (posted to the main thread) and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, Objects.requireNonNull(listener, "listener"), null, false);
        return listener;
    }

    /** Called once, on the main thread, with the data at the time of this call. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, Objects.requireNonNull(listener, "listener"), null, true);
    }

    /** Gets onChildAdded for each present child (posted), then added/changed/moved/removed events. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, null, Objects.requireNonNull(listener, "listener"), false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, Objects.requireNonNull(listener, "listener"));
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, Objects.requireNonNull(listener, "listener"));
    }

    /** All data is local: nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    // ---------------------------------------------------------------- ordering

    public Query orderByKey() { return ordered(Order.KEY, null); }
    public Query orderByValue() { return ordered(Order.VALUE, null); }
    public Query orderByPriority() { return ordered(Order.PRIORITY, null); }

    /**
     * A path such as "$key", "$value" or "$priority" fails here in parsePath with a
     * DatabaseException, whereas Firebase throws an IllegalArgumentException that points to
     * orderByKey(), orderByValue() or orderByPriority().
     */
    public Query orderByChild(String childPath) {
        List<String> child = Nodes.parsePath(childPath);
        if (child.isEmpty()) throw new IllegalArgumentException("Can't use empty path, use orderByValue() instead!");
        return ordered(Order.CHILD, child);
    }

    private Query ordered(Order order, List<String> childPath) {
        if (params.orderSet) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Params p = new Params(order, childPath, true, params.hasStart, params.startValue, params.startKey,
                params.hasEnd, params.endValue, params.endKey, params.limit, params.fromLast);
        p.check();
        return new Query(db, path, p);
    }

    // ---------------------------------------------------------------- ranges

    public Query startAt(String value) { return start(value, null); }
    public Query startAt(double value) { return start(value, null); }
    public Query startAt(boolean value) { return start(value, null); }
    public Query startAt(String value, String key) { return start(value, key); }
    public Query startAt(double value, String key) { return start(value, key); }
    public Query startAt(boolean value, String key) { return start(value, key); }

    public Query endAt(String value) { return end(value, null); }
    public Query endAt(double value) { return end(value, null); }
    public Query endAt(boolean value) { return end(value, null); }
    public Query endAt(String value, String key) { return end(value, key); }
    public Query endAt(double value, String key) { return end(value, key); }
    public Query endAt(boolean value, String key) { return end(value, key); }

    public Query equalTo(String value) { return start(value, null).end(value, null); }
    public Query equalTo(double value) { return start(value, null).end(value, null); }
    public Query equalTo(boolean value) { return start(value, null).end(value, null); }
    public Query equalTo(String value, String key) { return start(value, key).end(value, key); }
    public Query equalTo(double value, String key) { return start(value, key).end(value, key); }
    public Query equalTo(boolean value, String key) { return start(value, key).end(value, key); }

    private Query start(Object value, String key) {
        if (params.hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        Params p = new Params(params.order, params.childPath, params.orderSet, true, value, key,
                params.hasEnd, params.endValue, params.endKey, params.limit, params.fromLast);
        p.check();
        return new Query(db, path, p);
    }

    private Query end(Object value, String key) {
        if (params.hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        Params p = new Params(params.order, params.childPath, params.orderSet, params.hasStart, params.startValue,
                params.startKey, true, value, key, params.limit, params.fromLast);
        p.check();
        return new Query(db, path, p);
    }

    // ---------------------------------------------------------------- limits

    public Query limitToFirst(int limit) { return limited(limit, false); }
    public Query limitToLast(int limit) { return limited(limit, true); }

    private Query limited(int limit, boolean fromLast) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (params.limit > 0) throw new IllegalArgumentException("Can't call limit on a query with a previously set limit!");
        return new Query(db, path, new Params(params.order, params.childPath, params.orderSet, params.hasStart,
                params.startValue, params.startKey, params.hasEnd, params.endValue, params.endKey, limit, fromLast));
    }

    // ---------------------------------------------------------------- query parameters

    enum Order { PRIORITY, KEY, VALUE, CHILD }

    /**
     * What a query selects. Priorities are not kept in this store, so the default priority order
     * (all priorities null) is key order; range bounds on it compare against a null priority, as Firebase does.
     */
    static final class Params {
        static final Params DEFAULT = new Params(Order.PRIORITY, null, false, false, null, null, false, null, null, 0, false);

        final Order order;
        final List<String> childPath;
        final boolean orderSet, hasStart, hasEnd, fromLast;
        final Object startValue, endValue;
        final String startKey, endKey;
        final int limit;

        Params(Order order, List<String> childPath, boolean orderSet, boolean hasStart, Object startValue, String startKey,
               boolean hasEnd, Object endValue, String endKey, int limit, boolean fromLast) {
            this.order = order;
            this.childPath = childPath;
            this.orderSet = orderSet;
            this.hasStart = hasStart;
            this.startValue = startValue;
            this.startKey = startKey;
            this.hasEnd = hasEnd;
            this.endValue = endValue;
            this.endKey = endKey;
            this.limit = limit;
            this.fromLast = fromLast;
        }

        void check() {
            // Priority order skips all checks here, so a boolean bound under the default or
            // orderByPriority() order is accepted; Firebase throws there because startAt, endAt
            // and equalTo values must be valid priorities.
            if (order != Order.KEY) return;
            if (hasStart && !(startValue instanceof String) || hasEnd && !(endValue instanceof String)) {
                throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or "
                        + "equalTo(String value) in combination with orderByKey(). Other type of values or using "
                        + "the version with 2 parameters is not supported");
            }
            if (startKey != null || endKey != null) {
                throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or "
                        + "equalTo(String value) in combination with orderByKey(). Other type of values or using "
                        + "the version with 2 parameters is not supported");
            }
        }

        boolean isDefault() {
            return !hasStart && !hasEnd && limit == 0;
        }

        /** The value a child is ordered by. */
        Object indexValue(String key, Object child) {
            switch (order) {
                case KEY: return key;
                case VALUE: return child;
                case CHILD: return Nodes.get(child, childPath);
                default: return null;
            }
        }

        private int compareIndex(Object a, Object b) {
            return order == Order.KEY ? Nodes.compareKeys((String) a, (String) b) : Nodes.compareValues(a, b);
        }

        /** Order of the children of a node under this query. */
        Comparator<Map.Entry<String, Object>> comparator() {
            return (a, b) -> {
                int c = compareIndex(indexValue(a.getKey(), a.getValue()), indexValue(b.getKey(), b.getValue()));
                return c != 0 ? c : Nodes.compareKeys(a.getKey(), b.getKey());
            };
        }

        /** Compares a child with a bound; a bound without key lies before (start) / after (end) all keys. */
        private int compareToBound(Map.Entry<String, Object> e, Object value, String key, boolean isStart) {
            int c = compareIndex(indexValue(e.getKey(), e.getValue()), value);
            if (c != 0 || order == Order.KEY) return c;
            if (key == null) return isStart ? 1 : -1;
            return Nodes.compareKeys(e.getKey(), key);
        }

        /** The part of {@code node} this query selects (its children in key order; leaves pass unfiltered). */
        Object view(Object node) {
            if (isDefault()) return node;
            if (!(node instanceof Map)) return null;
            List<Map.Entry<String, Object>> entries = sortedChildren(node);
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries) {
                if (hasStart && compareToBound(e, startValue, startKey, true) < 0) continue;
                if (hasEnd && compareToBound(e, endValue, endKey, false) > 0) continue;
                kept.add(e);
            }
            if (limit > 0 && kept.size() > limit) {
                kept = fromLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
            }
            TreeMap<String, Object> out = new TreeMap<>(Nodes.KEY_ORDER);
            for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
            return out.isEmpty() ? null : Collections.unmodifiableSortedMap(out);
        }

        List<Map.Entry<String, Object>> sortedChildren(Object node) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(Nodes.children(node).entrySet());
            if (order != Order.KEY && order != Order.PRIORITY) entries.sort(comparator());
            return entries;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Params)) return false;
            Params p = (Params) o;
            return order == p.order && Objects.equals(childPath, p.childPath) && hasStart == p.hasStart
                    && hasEnd == p.hasEnd && limit == p.limit && fromLast == p.fromLast
                    && Objects.equals(startValue, p.startValue) && Objects.equals(startKey, p.startKey)
                    && Objects.equals(endValue, p.endValue) && Objects.equals(endKey, p.endKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(order, childPath, hasStart, startValue, startKey, hasEnd, endValue, endKey, limit, fromLast);
        }
    }
}
