// Stand-in for the Firebase Realtime Database entry point: one in-memory database per running Application.
package com.google.firebase.database;

import android.app.ActivityThread;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static Object application;

    private final Repo repo = new Repo();
    private boolean used;

    // A new Application (each Robolectric test) starts again from the data file
    public static synchronized FirebaseDatabase getInstance() {
        Object current = ActivityThread.currentApplication();
        if (instance == null || application != current) {
            instance = new FirebaseDatabase();
            application = current;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public synchronized DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(repo, Repo.join("", path));
    }

    // The tree lives in memory only; the flag is checked as the SDK checks it
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }
}
