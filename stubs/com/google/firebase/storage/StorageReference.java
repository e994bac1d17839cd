// Stand-in for Firebase Cloud Storage's reference: names one object file on the device.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = normalise(path);
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    /** Copies the file or content Uri into the object. */
    public UploadTask putFile(Uri uri) {
        try {
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : storage.context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            write(in);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this))));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            write(new ByteArrayInputStream(bytes));
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this))));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /** Copies the object into the file; fails when the object does not exist. */
    public FileDownloadTask getFile(File destination) {
        File source = storage.fileFor(bucket, path);
        try {
            if (path.isEmpty() || !source.isFile()) {
                // Failures here are plain IOExceptions, whereas the real client fails its tasks
                // with a StorageException whose error code callers may check.
                throw new FileNotFoundException("Object does not exist at location: " + this);
            }
            copy(new FileInputStream(source), destination);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    /** "gs://<bucket>/<path>". */
    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    private void write(InputStream in) throws IOException {
        if (path.isEmpty()) {
            in.close();
            throw new IOException("Cannot upload to the root of the bucket");
        }
        copy(in, storage.fileFor(bucket, path));
    }

    private static void copy(InputStream in, File destination) throws IOException {
        try {
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(destination.getPath() + ".part");
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(destination)) {
                tmp.delete();
                throw new IOException("Cannot write " + destination);
            }
        } finally {
            in.close();
        }
    }

    private static String normalise(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + path);
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }
}
