// Stand-in for the Firebase Realtime Database client: one in-process tree shared by the whole app,
// with value listeners that get a fresh snapshot after every write at, under or above their path.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The tree: null (empty), a leaf (String, Long, Double, Boolean) or a TreeMap of children.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean isEnabled) {
        // The tree lives in memory for the life of the process; there is nothing to persist.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---------------------------------------------------------------- writes

    void write(List<String> path, Object value) {
        Object node = value == null ? null : toNode(value);
        List<Registration> affected = new ArrayList<>();
        List<DataSnapshot> snapshots = new ArrayList<>();
        synchronized (this) {
            root = setAt(root, path, 0, node);
            for (Registration registration : new ArrayList<>(registrations)) {
                if (related(registration.query.path, path)) {
                    affected.add(registration);
                    snapshots.add(snapshot(registration.query));
                }
            }
        }
        for (int i = 0; i < affected.size(); i++) {
            affected.get(i).listener.onDataChange(snapshots.get(i));
        }
    }

    void listen(Query query, ValueEventListener listener) {
        DataSnapshot current;
        synchronized (this) {
            registrations.add(new Registration(query, listener));
            current = snapshot(query);
        }
        listener.onDataChange(current);
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    // Returns the node that replaces `node` once `value` is written at path[i..]; empty maps are pruned.
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;    // nothing stored below here, so nothing to remove
        }
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        String key = path.get(i);
        Object child = setAt(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // Turns a written value into a tree node: Strings, numbers and booleans are leaves, any other
    // object is stored as a copy of its bean properties (its public getters).
    private static Object toNode(Object value) {
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (name.length() > 3 && name.startsWith("get") && !name.equals("getClass")
                    && method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())) {
                Object property;
                try {
                    property = method.invoke(value);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot read " + name + " of " + value.getClass().getName(), e);
                }
                if (property != null) {
                    Object child = toNode(property);
                    if (child != null) {
                        map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), child);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    // ---------------------------------------------------------------- reads

    // Called with the lock held: a copy of the data at the query's path, its children put in the
    // query's order and cut by startAt and the limits.
    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot(Query query) {
        Object node = root;
        for (String key : query.path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        java.util.Collections.sort(children, query::compare);
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (query.startAt == null || query.compareToStart(child) >= 0) {
                kept.add(child);
            }
        }
        if (query.limitToFirst != null && kept.size() > query.limitToFirst) {
            kept = kept.subList(0, query.limitToFirst);
        }
        if (query.limitToLast != null && kept.size() > query.limitToLast) {
            kept = kept.subList(kept.size() - query.limitToLast, kept.size());
        }
        Map<String, Object> ordered = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) {
            ordered.put(child.getKey(), copy(child.getValue()));
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : ordered);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
