/*
 * Registers RevenueCat's Amazon billing proxy receiver on an activity, open to broadcasts from
 * outside the app.
 */
package compat.platform;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.revenuecat.purchases.amazon.purchasing.ProxyAmazonBillingActivityBroadcastReceiver;

// Library internals merged into PlatformCompat (RevenueCat's Amazon billing proxy receiver); nothing in the
// app registers it. Kept out of the build (build/excluded.txt).
final class PlatformCompatLibraryKinds {
    /**
     * Registered through the activity, the receiver is tied to it and must be unregistered from
     * the same activity before it is destroyed.
     */
    public static void registerExportedReceiver(
        Activity context,
        ProxyAmazonBillingActivityBroadcastReceiver receiver,
        IntentFilter filter
    ) {
        // The exported flag lets broadcasts from other apps reach this receiver; newer platform
        // levels require an explicit flag for runtime registration.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

}
