// Stand-in for Firebase Realtime Database's ChildEventListener (com.google.firebase:firebase-database, not served by
// Maven Central): told of each child of a query as it is added (the existing ones first), changed or removed.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
