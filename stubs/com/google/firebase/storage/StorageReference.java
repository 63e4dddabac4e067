// Stand-in for the Firebase Storage client, used because the hosted storage bucket is not served here.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** One object, read from the local folder named by the system property firebase.storage.dir. */
public class StorageReference {

    static final String DIR_PROPERTY = "firebase.storage.dir";

    private final String objectPath;

    StorageReference(String objectPath) {
        this.objectPath = objectPath;
    }

    /** Reads the file directly; the task's listeners are called on the main thread by the task library. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        String dir = System.getProperty(DIR_PROPERTY);
        try {
            if (dir == null || dir.isEmpty()) throw new IOException("System property " + DIR_PROPERTY + " is not set");
            File file = new File(dir, objectPath);
            if (!file.isFile()) throw new IOException("Object does not exist: " + objectPath);
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object " + objectPath + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            source.setResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
