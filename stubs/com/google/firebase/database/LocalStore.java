// Part of the Firebase Realtime Database stand-in: the app's tree, kept in a JSON file (loaded on
// first use, rewritten on each change), and the listeners, called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class LocalStore {

    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<Registration>();
    private boolean loaded;
    private Object root;

    LocalStore(File file) {
        this.file = file;
    }

    synchronized void set(List<String> path, Object storedValue) {
        load();
        Object oldRoot = root;
        root = Values.with(oldRoot, path, 0, storedValue);
        save();
        for (Registration r : new ArrayList<Registration>(registrations)) {
            r.changed(Values.at(oldRoot, r.query.path), Values.at(root, r.query.path));
        }
    }

    /**
     * Nothing here ever fails a listener, so onCancelled is never called, unlike Firebase, which
     * cancels a listener that the server's security rules refuse.
     */
    synchronized void register(Registration registration) {
        load();
        registration.handler = mainHandler;
        registrations.add(registration);
        registration.attached(Values.at(root, registration.query.path));
    }

    synchronized void readOnce(final Query query, final ValueEventListener listener) {
        load();
        final DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.view(Values.at(root, query.path)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            root = fromJson(new JSONObject(bytes.toString("UTF-8")));
        } catch (Exception e) {
            Log.w("FirebaseDatabase", "Unreadable " + file + ", starting empty", e);
        }
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            out.write((root == null ? "{}" : toJson((Map<String, Object>) root).toString()).getBytes("UTF-8"));
            out.close();
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("Cannot replace " + file);
            }
        } catch (Exception e) {
            // A failed write is only logged. setValue's Task has already succeeded, and the tree
            // in memory keeps the new value, unlike Firebase, where a rejected write fails its
            // Task.
            Log.e("FirebaseDatabase", "Cannot write " + file, e);
        }
    }

    private static JSONObject toJson(Map<String, Object> map) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            json.put(e.getKey(), v instanceof Map ? toJson((Map<String, Object>) v) : v);
        }
        return json;
    }

    private static Object fromJson(JSONObject json) throws Exception {
        TreeMap<String, Object> map = Values.newMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.get(key);
            if (v instanceof JSONObject) {
                v = fromJson((JSONObject) v);
            } else if (v instanceof Number) {
                v = Values.number((Number) v);
            } else if (v == JSONObject.NULL) {
                v = null;
            }
            if (v != null) {
                map.put(key, v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    abstract static class Registration {

        final Query query;
        final Object listener;
        Handler handler;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Called with the location's value when the listener is added. */
        abstract void attached(Object value);

        /** Called after each write with the location's value before and after it. */
        abstract void changed(Object oldValue, Object newValue);

        void post(final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        event.run();
                    }
                }
            });
        }
    }

    static final class ChildRegistration extends Registration {

        private final ChildEventListener childListener;

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
            this.childListener = listener;
        }

        @Override
        void attached(Object value) {
            changed(null, value);
        }

        /**
         * Removals are posted first, then additions and changes in the order of the after map,
         * each with the key before it there as the previous key. onChildMoved is never called,
         * unlike Firebase, which reports a child whose position changes that way.
         */
        @Override
        void changed(Object oldValue, Object newValue) {
            Map<String, Object> before = query.children(oldValue);
            Map<String, Object> after = query.children(newValue);
            for (final Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(query.getRef().child(e.getKey()), e.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> e : after.entrySet()) {
                final String previousKey = previous;
                previous = e.getKey();
                final Object old = before.get(e.getKey());
                if (old == null || !old.equals(e.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DataSnapshot snapshot = new DataSnapshot(query.getRef().child(e.getKey()), e.getValue());
                            if (old == null) {
                                childListener.onChildAdded(snapshot, previousKey);
                            } else {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        }
                    });
                }
            }
        }
    }

    static final class ValueRegistration extends Registration {

        private final ValueEventListener valueListener;

        ValueRegistration(Query query, ValueEventListener listener) {
            super(query, listener);
            this.valueListener = listener;
        }

        @Override
        void attached(Object value) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.view(value));
            post(new Runnable() {
                @Override
                public void run() {
                    valueListener.onDataChange(snapshot);
                }
            });
        }

        @Override
        void changed(Object oldValue, Object newValue) {
            final Object before = query.view(oldValue);
            final Object after = query.view(newValue);
            if (before == null ? after == null : before.equals(after)) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    valueListener.onDataChange(new DataSnapshot(query.getRef(), after));
                }
            });
        }
    }
}
