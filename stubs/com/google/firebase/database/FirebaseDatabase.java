// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by Maven Central):
// one tree of values per app process, kept in memory. Writes replace the nodes along their path (older snapshots
// stay as they were) and every listener on a related path is told of the change, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Keys in Firebase order: integer keys by value first, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asInteger(a), y = asInteger(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listen> listens = new ArrayList<>();
    /** The whole tree: null, a leaf (String, Boolean, Long, Double) or a TreeMap that is never changed once built. */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Long asInteger(String key) {
        if (key.isEmpty() || key.length() > 10 || !key.matches("-?[0-9]+")) return null;
        return Long.valueOf(key);
    }

    static Object read(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) copy.put((String) entry.getKey(), entry.getValue());
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key); else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /** Stores the value (already converted by DataSnapshot.toStored) at the path and tells the listeners. */
    void write(List<String> path, Object storedValue) {
        synchronized (lock) {
            root = put(root, path, 0, storedValue);
            for (Listen listen : new ArrayList<>(listens)) {
                List<String> at = listen.query.path;
                int n = Math.min(at.size(), path.size());
                if (at.subList(0, n).equals(path.subList(0, n))) deliver(listen, false);
            }
        }
    }

    void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        synchronized (lock) {
            Listen listen = new Listen(query, valueListener, childListener);
            listens.add(listen);
            deliver(listen, true);
        }
    }

    /** Drops the listener's registrations: no later change is told to it. */
    void unlisten(Object listener) {
        synchronized (lock) {
            listens.removeIf(listen -> listen.valueListener == listener || listen.childListener == listener);
        }
    }

    private void deliver(Listen listen, boolean first) {
        Object now = listen.query.select(read(root, listen.query.path));
        String key = listen.query.path.isEmpty() ? null : listen.query.path.get(listen.query.path.size() - 1);
        Object before = listen.last;
        listen.last = now;
        if (listen.valueListener != null) {
            if (!first && Objects.equals(before, now)) return;
            DataSnapshot snapshot = new DataSnapshot(key, now);
            mainHandler.post(() -> listen.valueListener.onDataChange(snapshot));
            return;
        }
        Map<?, ?> oldChildren = !first && before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> newChildren = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        ChildEventListener listener = listen.childListener;
        for (Map.Entry<?, ?> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
                mainHandler.post(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> entry : newChildren.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
            String previousKey = previous;
            if (!oldChildren.containsKey(entry.getKey())) {
                mainHandler.post(() -> listener.onChildAdded(snapshot, previousKey));
            } else if (!Objects.equals(oldChildren.get(entry.getKey()), entry.getValue())) {
                mainHandler.post(() -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = (String) entry.getKey();
        }
    }

    /** One listener on one query, with the data it was last told of. */
    private static final class Listen {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;

        Listen(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }
}
