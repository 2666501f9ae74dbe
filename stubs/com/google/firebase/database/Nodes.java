// Stand-in for the Firebase Realtime Database (not served): tree helpers of the in-memory store.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A node of the tree is null (absent), a leaf (String, Long, Double or Boolean) or an unmodifiable
 * SortedMap of children in Firebase key order. Maps are never changed once built: a write copies the
 * maps along its path, so a snapshot can keep the nodes it was given.
 */
final class Nodes {
    private Nodes() {}

    /** Firebase key order: integer-like keys first, numerically; then the others, lexicographically. */
    static final Comparator<String> KEY_ORDER = Nodes::compareKeys;

    static int compareKeys(String a, String b) {
        if (a.equals(b)) return 0;
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    /** The integer a key stands for (as Firebase reads keys), or null. */
    static Integer intKey(String s) {
        int n = s.length();
        if (n == 0 || n > 11) return null;
        int i = s.charAt(0) == '-' ? 1 : 0;
        if (i == n) return null;
        long v = 0;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return null;
            v = v * 10 + (c - '0');
        }
        if (s.charAt(0) == '-') v = -v;
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    // ---- paths ----

    static List<String> parsePath(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> out = new ArrayList<>();
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            if (out.isEmpty() && seg.equals(".info")) { // the client's own node (.info/connected)
                out.add(seg);
                continue;
            }
            for (char c : seg.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            out.add(seg);
        }
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // ---- reading and writing ----

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A new tree equal to {@code root} with {@code value} (a node) at {@code path}; emptied parents vanish. */
    @SuppressWarnings("unchecked")
    static Object set(Object root, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        String key = path.get(from);
        Map<String, Object> children = root instanceof Map ? (Map<String, Object>) root : Collections.emptyMap();
        Object child = set(children.get(key), path, from + 1, value);
        if (child == children.get(key) && root instanceof Map) return root;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children);
        if (child == null) copy.remove(key); else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /**
     * Turns a serialized value (see ClassMapper.serialize) into a node: keys are checked, lists
     * become children "0", "1", ..., empty maps and nulls vanish, ServerValue.TIMESTAMP becomes now.
     */
    @SuppressWarnings("unchecked")
    static Object fromPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < list.size(); i++) {
                Object child = fromPlain(list.get(i));
                if (child != null) map.put(Integer.toString(i), child);
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        if (value instanceof Map) {
            Map<String, Object> in = (Map<String, Object>) value;
            if (in.containsKey(".sv")) {
                // Only the timestamp server value is accepted, and it takes the device clock at
                // write time; Firebase also takes other server values such as
                // ServerValue.increment, and it fills the timestamp in from server time.
                if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
                throw new DatabaseException("Unsupported server value: " + in);
            }
            if (in.containsKey(".value")) return fromPlain(in.get(".value"));
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : in.entrySet()) {
                String key = e.getKey();
                if (".priority".equals(key)) continue; // priorities are not kept
                checkKey(key);
                Object child = fromPlain(e.getValue());
                if (child != null) map.put(key, child);
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    static void checkKey(String key) {
        boolean bad = key == null || key.isEmpty() || key.length() > 768;
        if (!bad) {
            for (char c : key.toCharArray()) {
                if (c == '/' || c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) bad = true;
            }
        }
        if (bad) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    /**
     * The plain value Firebase hands out: leaves as they are, a node whose keys are all integers
     * (0..n, more than half present) as a List, other nodes as a HashMap.
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        int max = -1;
        boolean allInts = true;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0 || key.length() > 1 && key.charAt(0) == '0') { allInts = false; break; }
            max = Math.max(max, i);
        }
        if (allInts && max < 2 * map.size()) {
            Object[] items = new Object[max + 1];
            for (Map.Entry<String, Object> e : map.entrySet()) items[intKey(e.getKey())] = toPlain(e.getValue());
            return new ArrayList<>(Arrays.asList(items));
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    // ---- value order (orderByValue / orderByChild / range bounds) ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Firebase value order: null, false, true, numbers, strings (lexicographic), objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    static String describe(Object node) {
        return String.valueOf(node instanceof SortedMap ? toPlain(node) : node);
    }
}
