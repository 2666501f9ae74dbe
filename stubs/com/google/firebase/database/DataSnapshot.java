// Stand-in for the Firebase Realtime Database (not served): an unchanging copy of the data at one
// location of the in-memory tree, as a listener or transaction received it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final Query.Params order;

    DataSnapshot(DatabaseReference ref, Object node, Query.Params order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    /** Null, String, Long, Double, Boolean, Map&lt;String, Object&gt; or List&lt;Object&gt;. */
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /** The data as an object of {@code valueType} (see ClassMapper); null when there is no data. */
    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(node, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return ClassMapper.convert(node, t);
    }

    /** Priorities are not kept by this store. */
    public Object getPriority() {
        return null;
    }

    /** The data at a relative path ("a/b"); a snapshot that does not exist if there is none. */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Nodes.get(node, childRef.path.subList(ref.path.size(), childRef.path.size())),
                Query.Params.DEFAULT);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return !Nodes.children(node).isEmpty();
    }

    public long getChildrenCount() {
        return Nodes.children(node).size();
    }

    /** The children in the order of the query that made this snapshot (key order by default). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : order.sortedChildren(node)) {
            out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), Query.Params.DEFAULT));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + Nodes.describe(node) + " }";
    }
}
