// Stand-in for Firebase Realtime Database's reference: a location in the device's local tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(LocalStore store, String path) {
        this(store, Values.split(path));
    }

    DatabaseReference(LocalStore store, List<String> path) {
        super(store, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        childPath.addAll(Values.split(pathString));
        return new DatabaseReference(store, childPath);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return key();
    }

    /** The location above this one; null at the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(store, new ArrayList<String>(path.subList(0, path.size() - 1)));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /**
     * Stores a String, Boolean, number, Map, List or bean (its public getters and fields); null
     * removes the location.
     */
    public Task<Void> setValue(Object value) {
        store.set(path, Values.toStored(value));
        return Tasks.forResult(null);
    }

    /** 8 characters of milliseconds, then 12 random ones that count up within one millisecond. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            for (int i = lastPushRandom.length - 1; i >= 0; i--) {
                if (lastPushRandom[i] < 63) {
                    lastPushRandom[i]++;
                    break;
                }
                lastPushRandom[i] = 0;
            }
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
            lastPushTime = now;
        }
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < lastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }
}
