// Stand-in for Firebase Realtime Database's query: children of one location, optionally ordered by
// a child value and starting at a value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final LocalStore store;
    final List<String> path;
    final String orderByChild;
    final boolean hasStart;
    final Object startValue;

    Query(LocalStore store, List<String> path, String orderByChild, boolean hasStart, Object startValue) {
        this.store = store;
        this.path = path;
        this.orderByChild = orderByChild;
        this.hasStart = hasStart;
        this.startValue = startValue;
    }

    /**
     * Calling this a second time just replaces the order here, whereas the real client throws
     * IllegalArgumentException for a second orderBy call on one query.
     */
    public Query orderByChild(String childPath) {
        return new Query(store, path, childPath, hasStart, startValue);
    }

    /**
     * A second startAt call replaces the first here, whereas the real client throws
     * IllegalArgumentException when a start is set twice.
     */
    public Query startAt(String value) {
        return new Query(store, path, orderByChild, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(store, path);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.register(new LocalStore.ChildRegistration(this, listener));
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.register(new LocalStore.ValueRegistration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.readOnce(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.unregister(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        store.unregister(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children this query selects from a location's value, in query order. */
    Map<String, Object> children(Object value) {
        List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!hasStart || Values.compare(orderValue(e), startValue) >= 0) {
                    entries.add(e);
                }
            }
        }
        if (orderByChild != null) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = Values.compare(orderValue(a), orderValue(b));
                    return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : entries) {
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    /** The value a value listener of this query sees at a location. */
    Object view(Object value) {
        if (orderByChild == null && !hasStart) {
            return value;
        }
        Map<String, Object> children = children(value);
        return children.isEmpty() ? null : children;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Without orderByChild this stub orders and filters by key, whereas the real client uses
        // priority order when no order is chosen.
        if (orderByChild == null) {
            return child.getKey();
        }
        return Values.at(child.getValue(), Values.split(orderByChild));
    }
}
