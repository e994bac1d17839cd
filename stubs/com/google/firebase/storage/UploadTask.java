// Stand-in for Firebase Cloud Storage's upload: the copy is done when the task is handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> result) {
        super(result);
    }

    public static class TaskSnapshot {

        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
