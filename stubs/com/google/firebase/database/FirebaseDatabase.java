// Stand-in for Firebase Realtime Database: values are kept on the device in one JSON tree per app
// (files/firebase-database.json) and listeners hear every change made in this process; nothing
// is synchronised with a server.
package com.google.firebase.database;

import android.content.Context;

import java.io.File;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Context context;
    private final LocalStore store;

    private FirebaseDatabase(Context context) {
        this.context = context;
        this.store = new LocalStore(new File(context.getFilesDir(), "firebase-database.json"));
    }

    /**
     * One database per running application. Tests and the app host reach the same tree through
     * this method.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, path);
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("No running application to keep the database in");
    }
}
