// Stand-in for the Firebase Realtime Database (not served): the error a callback may receive.
package com.google.firebase.database;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DatabaseError {
    public static final int DATA_STALE = -1;
    public static final int OPERATION_FAILED = -2;
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int EXPIRED_TOKEN = -6;
    public static final int INVALID_TOKEN = -7;
    public static final int MAX_RETRIES = -8;
    public static final int OVERRIDDEN_BY_SET = -9;
    public static final int UNAVAILABLE = -10;
    public static final int USER_CODE_EXCEPTION = -11;
    public static final int NETWORK_ERROR = -24;
    public static final int WRITE_CANCELED = -25;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details == null ? "" : details;
    }

    public static DatabaseError fromCode(int code) {
        String message;
        switch (code) {
            case DATA_STALE: message = "The transaction needs to be run again with current data"; break;
            case OPERATION_FAILED: message = "The server indicated that this operation failed"; break;
            case PERMISSION_DENIED: message = "This client does not have permission to perform this operation"; break;
            case DISCONNECTED: message = "The operation had to be aborted due to a network disconnect"; break;
            case EXPIRED_TOKEN: message = "The supplied auth token has expired"; break;
            case INVALID_TOKEN: message = "The supplied auth token was invalid"; break;
            case MAX_RETRIES: message = "The transaction had too many retries"; break;
            case OVERRIDDEN_BY_SET: message = "The transaction was overridden by a subsequent set"; break;
            case UNAVAILABLE: message = "The service is unavailable"; break;
            case NETWORK_ERROR: message = "The operation could not be performed due to a network error"; break;
            case WRITE_CANCELED: message = "The write was canceled by the user."; break;
            // In this stub every code not listed above, USER_CODE_EXCEPTION included, gets this
            // message. The real client gives USER_CODE_EXCEPTION its own message and throws
            // IllegalArgumentException for a code it does not know.
            default: message = "An unknown error occurred"; break;
        }
        return new DatabaseError(code, message, null);
    }

    /** An error for an exception thrown by the app's own callback code. */
    public static DatabaseError fromException(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return new DatabaseError(USER_CODE_EXCEPTION,
                "User code called from the Firebase Database runloop threw an exception:\n" + trace, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
