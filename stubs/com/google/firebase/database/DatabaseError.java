// Stand-in for the Firebase Realtime Database DatabaseError (the in-memory tree raises none itself).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
