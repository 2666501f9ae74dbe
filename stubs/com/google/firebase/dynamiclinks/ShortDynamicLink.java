// Stand-in for Firebase Dynamic Links (link service, shut down; not to be had here): a short link is made locally
// from the app's own long link and resolved back to it on this device.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/** Stand-in for ShortDynamicLink. */
public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();

    List<? extends Warning> getWarnings();

    interface Warning {
        String getMessage();
    }

    final class Suffix {
        public static final int UNGUESSABLE = 1;
        public static final int SHORT = 2;

        private Suffix() {}
    }
}
