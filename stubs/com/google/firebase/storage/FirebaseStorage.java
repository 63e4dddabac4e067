// Stand-in for the Firebase Storage client, used because the hosted storage bucket is not served here.
package com.google.firebase.storage;

import java.net.URI;

/** Objects are files under the folder named by the system property firebase.storage.dir. */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** gs://bucket/dir/file.json names the object dir/file.json. */
    public StorageReference getReferenceFromUrl(String url) {
        String path = URI.create(url).getPath();
        if (path == null || path.length() <= 1) throw new IllegalArgumentException("No object path in " + url);
        return new StorageReference(path.substring(1));
    }
}
