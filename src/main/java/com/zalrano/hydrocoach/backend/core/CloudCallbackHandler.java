/*
 * Callback for asynchronous cloud calls. onComplete must be implemented, while onError does
 * nothing unless overridden, so errors are dropped by default.
 */
package com.zalrano.hydrocoach.backend.core;

import java.io.IOException;

/**
 * Receives the result of an asynchronous cloud backend call on the main thread.
 */
public abstract class CloudCallbackHandler<T> {

    public abstract void onComplete(T results);

    public void onError(IOException exception) {
    }
}
