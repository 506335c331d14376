// Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database, not served by Maven
// Central): a path of the in-memory tree of FirebaseDatabase, optionally ordered by a child and filtered by equalTo.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries are worked out in memory from the node at their path; only orderByChild and a boolean
 * equalTo are offered, whereas Firebase also has other orderings, start and end bounds, limits and
 * String or double equalTo.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderChild;
    private final boolean filtered;
    private final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, List<String> orderChild, boolean filtered, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /**
     * A second orderByChild call here just replaces the first, where Firebase throws
     * IllegalArgumentException for combined orderBy calls.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, split(path), filtered, equalValue);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener);
        return listener;
    }

    /**
     * This drops the listener from every query it was added to, unlike Firebase, which removes it
     * only from this location.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    /** What this query shows of the node at its path: the node itself, or its children ordered and filtered. */
    Object select(Object node) {
        if (orderChild == null && !filtered) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<?, ?>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            if (!filtered || compare(orderValue(entry.getValue()), equalValue) == 0) children.add(entry);
        }
        if (orderChild != null) {
            Collections.sort(children, (a, b) -> {
                int byValue = compare(orderValue(a.getValue()), orderValue(b.getValue()));
                return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare((String) a.getKey(), (String) b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : children) result.put((String) entry.getKey(), entry.getValue());
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Object child) {
        return orderChild == null ? child : FirebaseDatabase.read(child, orderChild);
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
