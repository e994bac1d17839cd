// Stand-in for Firebase Realtime Database's snapshot: an immutable copy of one location's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean or a HashMap of those; null when absent. */
    public Object getValue() {
        return Values.toPlain(value);
    }

    /** Converts the value to the class, filling a bean through its setters or fields. */
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> segments = Values.split(path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), Values.at(value, segments));
    }

    public boolean hasChild(String path) {
        return Values.at(value, Values.split(path)) != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
