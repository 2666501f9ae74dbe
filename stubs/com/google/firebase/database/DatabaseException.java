// Stand-in for the Firebase Realtime Database (not served): thrown on invalid paths, keys and mappings.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
