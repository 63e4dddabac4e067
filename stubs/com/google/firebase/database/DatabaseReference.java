// Stand-in for the Firebase Realtime Database client, used because the hosted database is not served here.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONTokener;

/** The root of the tree, read from the file named by the system property firebase.database.file. */
public class DatabaseReference {

    static final String FILE_PROPERTY = "firebase.database.file";

    DatabaseReference() {
    }

    /** Reads the file now and answers on the main thread, like the real service's callback. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            DatabaseError error = new DatabaseError("System property " + FILE_PROPERTY + " is not set");
            main.post(() -> listener.onCancelled(error));
            return;
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            DataSnapshot snapshot = new DataSnapshot(DataSnapshot.convert(new JSONTokener(text).nextValue()));
            main.post(() -> listener.onDataChange(snapshot));
        } catch (IOException | JSONException | RuntimeException e) {
            DatabaseError error = new DatabaseError("Cannot read " + path + ": " + e);
            main.post(() -> listener.onCancelled(error));
        }
    }
}
