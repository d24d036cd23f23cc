// Stand-in for the Firebase Storage StorageReference: a path in the local storage folder; uploads
// copy a local file there, delete removes the stored copy.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;      // "" for the root, segments joined by "/"

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File storedFile() {
        return storage.folder.resolve(path).toFile();
    }

    /** Copies the file of a file:// Uri to this reference's place in the storage folder. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File stored = storedFile();
        try {
            stored.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(stored)));
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /** Removes the stored copy; fails when there is none. */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File stored = storedFile();
        if (stored.isFile() && stored.delete()) {
            source.setResult(null);
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }
}
