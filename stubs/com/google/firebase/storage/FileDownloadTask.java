// Stand-in for Firebase Cloud Storage's download to a file: the copy is done when the task is
// handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Task<TaskSnapshot> result) {
        super(result);
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
