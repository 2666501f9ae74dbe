/*
 * Thin wrapper so callers start such services through one place.
 */
package compat;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Starts a service that puts itself in the foreground (required for starts from the background on API 26+). */
public final class ForegroundServices {
    /**
     * Static helpers only; never instantiated.
     */
    private ForegroundServices() {
    }

    public static void start(Context context, Intent intent) {
        // ContextCompat calls startForegroundService on API 26 and up and plain startService
        // below.
        ContextCompat.startForegroundService(context, intent);
    }
}
