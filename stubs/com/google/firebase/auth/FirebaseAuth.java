// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth; needs a cloud project's keys): the app never
// signs in to Firebase, so there is no user to sign out.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public void signOut() {
    }
}
