/*
 * Holds one error code, set once in the constructor and read directly through the public final
 * field.
 */
package app.collections;

/**
 * The error of a failed partner transaction (app.bratevel.SyncTarget.error): the connectors make
 * it with code 3 when the partner's answer was missing or unsuccessful.
 */
public final class SyncBuffer {

    public final int code;

    public SyncBuffer(int code) {
        this.code = code;
    }
}
