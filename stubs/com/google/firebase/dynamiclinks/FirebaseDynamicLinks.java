// Stand-in for Firebase Dynamic Links (link service, shut down; not to be had here): a short link is made locally
// from the app's own long link and resolved back to it on this device.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FirebaseDynamicLinks: short links are made here from the long link (domain prefix +
 * a suffix from the long link's hash) and remembered, so getDynamicLink resolves them on this device.
 */
public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    /**
     * Held only in memory, so a short link made by an earlier process is not found; it has no link
     * parameter and so resolves to null.
     */
    private final Map<String, Uri> shortToLong = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    synchronized Uri shorten(Uri longLink, int suffix) {
        String text = longLink.toString();
        String hash = Integer.toHexString(text.hashCode() & 0x7fffffff);
        // SHORT: one hash of the long link; UNGUESSABLE: two (of the link and of its reverse).
        String path = suffix == ShortDynamicLink.Suffix.SHORT ? hash
                : hash + Integer.toHexString(new StringBuilder(text).reverse().toString().hashCode() & 0x7fffffff);
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .appendPath(path).build();
        shortToLong.put(shortLink.toString(), longLink);
        return shortLink;
    }

    /** The deep link the intent's data stands for: a short link made here, or a long link with a link parameter. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return getDynamicLink(data);
    }

    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        if (dynamicLinkUri == null) return Tasks.forResult(null);
        Uri longLink = shortToLong.get(dynamicLinkUri.toString());
        if (longLink == null) longLink = dynamicLinkUri;
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        if (link == null) return Tasks.forResult(null);
        String amv = longLink.getQueryParameter("amv");
        int minVersion = 0;
        try {
            if (amv != null) minVersion = Integer.parseInt(amv);
        } catch (NumberFormatException ignored) {
        }
        // The click time is the moment of this call, not when the link was opened as in the real
        // library.
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link), minVersion, System.currentTimeMillis()));
    }
}
