// Stand-in for the Places SDK for Android (cloud place search, not to be had here): no search screen exists; a test
// supplies the picked place with Autocomplete.resultIntentForTests.
package com.google.android.libraries.places.api;

import android.content.Context;

/** Stand-in for Places: remembers that it was initialized. */
public final class Places {
    private static boolean initialized;

    private Places() {}

    /**
     * The context is ignored here.
     */
    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty.");
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void deinitialize() {
        initialized = false;
    }
}
