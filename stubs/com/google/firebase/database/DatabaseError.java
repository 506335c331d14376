// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database, not served by Maven
// Central): the reason a listener was cancelled. The in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
