/*
 * An ad-ready callback whose onReady does nothing.
 */
package app.prefs;

import app.ads2.AdReadyCallback;

public final class NoOpCallback implements AdReadyCallback {
    @Override // app.ads2.AdReadyCallback
    public final void onReady() {
    }
}
