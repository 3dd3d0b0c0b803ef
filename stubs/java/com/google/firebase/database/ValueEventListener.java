// Stand-in for the Firebase Realtime Database SDK's ValueEventListener: told of the value read, or of the failure.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
