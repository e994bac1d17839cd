// Stand-in for Firebase Cloud Storage: objects are files on the device under
// files/firebase-storage/<bucket>/<path>; nothing is sent to a server.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Context context;
    private final String bucket;

    private FirebaseStorage(Context context) {
        this.context = context;
        // The real client reads the bucket from the app's Firebase options rather than deriving it
        // from the package name.
        this.bucket = context.getPackageName() + ".appspot.com";
    }

    public static synchronized FirebaseStorage getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, bucket, "");
    }

    /** Takes "gs://<bucket>/<path>". */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        // The real client also accepts https download URLs here.
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("Not a gs:// storage URL: " + url);
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        return new StorageReference(this, uri.getAuthority(), path);
    }

    File fileFor(String bucketName, String path) {
        return new File(new File(new File(context.getFilesDir(), "firebase-storage"), bucketName), path);
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("No running application to keep the storage in");
    }
}
