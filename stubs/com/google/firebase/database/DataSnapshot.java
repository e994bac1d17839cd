// Stand-in for Firebase Realtime Database's snapshot: an immutable copy of one location's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** The location this snapshot was read from. */
    public DatabaseReference getRef() {
        return ref;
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
        return new DataSnapshot(ref.child(path), Values.at(value, Values.split(path)));
    }

    public boolean hasChild(String path) {
        return Values.at(value, Values.split(path)) != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
