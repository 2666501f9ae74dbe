// Stand-in for Google Play services availability (GoogleApiAvailability, minified in the app as
// playservices.*): whether the "update Play services" notification was cancelled.
package playservices;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesFlags {
    public static final AtomicBoolean notificationCanceled = new AtomicBoolean();

    private PlayServicesFlags() {
    }
}
