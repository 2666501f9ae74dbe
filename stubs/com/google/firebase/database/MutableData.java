// Stand-in for the Firebase Realtime Database (not served): the data a transaction may change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutableData {
    /** The whole data of the transaction; child MutableData objects share it. */
    private static final class Holder {
        Object node;
    }

    private final Holder holder;
    private final List<String> path;

    MutableData(Object node) {
        this.holder = new Holder();
        this.holder.node = node;
        this.path = Collections.emptyList();
    }

    private MutableData(Holder holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    Object node() {
        return Nodes.get(holder.node, path);
    }

    /** The key of this location inside the transaction's location (null at its top). */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public MutableData child(String path) {
        return new MutableData(holder, Nodes.concat(this.path, Nodes.parsePath(path)));
    }

    public boolean hasChild(String path) {
        return child(path).node() != null;
    }

    public boolean hasChildren() {
        return !Nodes.children(node()).isEmpty();
    }

    public long getChildrenCount() {
        return Nodes.children(node()).size();
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        for (String key : Nodes.children(node()).keySet()) out.add(new MutableData(holder, Nodes.concat(path, List.of(key))));
        return out;
    }

    public Object getValue() {
        return Nodes.toPlain(node());
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(node(), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return ClassMapper.convert(node(), t);
    }

    /** Replaces the data here (null removes it); mapped like DatabaseReference.setValue. */
    public void setValue(Object value) {
        holder.node = Nodes.set(holder.node, path, 0, ClassMapper.toNode(value));
    }

    @Override
    public String toString() {
        return "MutableData { key = " + getKey() + ", value = " + Nodes.describe(node()) + " }";
    }
}
