// Stand-in for the Firebase Realtime Database client, used because the hosted database is not served here.
package com.google.firebase.database;

/** Entry point; the tree is a local JSON file named by the system property firebase.database.file. */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
