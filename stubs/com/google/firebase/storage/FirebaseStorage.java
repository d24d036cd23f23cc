// Stand-in for the Firebase Storage client: keeps uploaded files in a local folder
// (<java.io.tmpdir>/firebase-storage) and resolves the download URLs it hands out.
package com.google.firebase.storage;

import android.net.Uri;

import java.nio.file.Path;
import java.nio.file.Paths;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Path folder = Paths.get(System.getProperty("java.io.tmpdir"), "firebase-storage").toAbsolutePath().normalize();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Accepts only a download URL of this storage: a file URL of a file inside the storage folder. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            Path stored = Paths.get(uri.getPath()).toAbsolutePath().normalize();
            if (stored.startsWith(folder) && !stored.equals(folder)) {
                return new StorageReference(this, folder.relativize(stored).toString().replace(java.io.File.separatorChar, '/'));
            }
        }
        throw new IllegalArgumentException("Not a download URL of this storage: " + fullUrl);
    }
}
