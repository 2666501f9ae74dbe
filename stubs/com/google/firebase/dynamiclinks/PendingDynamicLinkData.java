// Stand-in for Firebase Dynamic Links (link service, shut down; not to be had here): a short link is made locally
// from the app's own long link and resolved back to it on this device.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for PendingDynamicLinkData: the deep link a dynamic link stands for. */
public class PendingDynamicLinkData {
    private final Uri link;
    private final int minimumAppVersion;
    private final long clickTimestamp;

    public PendingDynamicLinkData(Uri link, int minimumAppVersion, long clickTimestamp) {
        this.link = link;
        this.minimumAppVersion = minimumAppVersion;
        this.clickTimestamp = clickTimestamp;
    }

    public Uri getLink() {
        return link;
    }

    public int getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
