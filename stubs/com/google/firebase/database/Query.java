// Stand-in for the Firebase Realtime Database Query: a read of one path of the in-process tree,
// ordered by key (default) or by a child's value, cut by startAt / limitToFirst / limitToLast.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderByChild;      // null: order by key
    final String startAt;
    final Integer limitToFirst;
    final Integer limitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, String startAt,
          Integer limitToFirst, Integer limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.limitToFirst = limitToFirst;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, startAt, limitToFirst, limitToLast);
    }

    public Query orderByKey() {
        return new Query(database, path, null, startAt, limitToFirst, limitToLast);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderByChild, value, limitToFirst, limitToLast);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderByChild, startAt, limit, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, startAt, limitToFirst, limit);
    }

    /** The listener gets the current data at once, then again after every write at, under or above this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** The listener gets no more data, whichever query it was added to. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    // ---------------------------------------------------------------- ordering

    int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        if (orderByChild != null) {
            int byValue = compareValues(childValue(a), childValue(b));
            if (byValue != 0) {
                return byValue;
            }
        }
        return a.getKey().compareTo(b.getKey());
    }

    int compareToStart(Map.Entry<String, Object> child) {
        if (orderByChild != null) {
            return compareValues(childValue(child), startAt);
        }
        return child.getKey().compareTo(startAt);
    }

    @SuppressWarnings("unchecked")
    private Object childValue(Map.Entry<String, Object> child) {
        Object node = child.getValue();
        return node instanceof Map ? ((Map<String, Object>) node).get(orderByChild) : null;
    }

    // Missing values first, then numbers ascending, then strings, then anything else.
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Number) return 1;
        if (value instanceof String) return 2;
        return 3;
    }
}
