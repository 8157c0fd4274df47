// Stand-in for the Firebase Realtime Database Transaction (Handler, Result, success).
package com.google.firebase.database;

/**
 * Unlike Firebase, there is no abort() here, so every Result reports success.
 */
public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        final boolean success;
        final Object data;

        private Result(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.data);
    }
}
