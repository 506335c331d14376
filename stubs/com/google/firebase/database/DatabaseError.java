// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database, not served by Maven
// Central): the reason a listener was cancelled. The in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
