// Stand-in for the Firebase Storage UploadTask: the outcome of StorageReference.putFile; success and
// failure listeners run on the main looper through a play-services Task.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /** The copy is made in one step, so progress is reported once, when the whole file is stored. */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(new OnSuccessListener<TaskSnapshot>() {
            @Override
            public void onSuccess(TaskSnapshot snapshot) {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }

    public static class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** The stored copy's file URL; FirebaseStorage.getReferenceFromUrl resolves it back. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
