// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database, not served by
// Maven Central): told of the whole value at a query, once when added and again after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
