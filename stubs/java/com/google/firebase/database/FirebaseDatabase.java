// Stand-in for the Firebase Realtime Database SDK's FirebaseDatabase: hands out references that read
// over HTTP from the stand-in backend named by the "firebase.url" system property.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
