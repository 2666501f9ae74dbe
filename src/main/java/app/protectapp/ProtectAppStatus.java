/*
 * Holds, unchanged after construction, the intent that opens the found power-management screen.
 */
package app.protectapp;

import android.content.Intent;

/**
 * The power-management ("protected apps" / auto-start) screen this device has, as found by
 * ProtectAppHelper.getProtectAppStatus: the intent that opens it.
 */
public final class ProtectAppStatus {
    public final Intent intent;

    public ProtectAppStatus(Intent intent) {
        this.intent = intent;
    }
}
