// Stand-in for the Firebase Realtime Database (not served): transactions on the in-memory tree.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        /** Gets the current data; returns success(data) to write it or abort() to leave it. */
        Result doTransaction(MutableData currentData);

        /** Called on the main thread; committed tells whether the result was written. */
        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.node());
    }
}
