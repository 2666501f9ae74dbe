/*
 * Static factories for PendingIntents that start a service in the foreground. The two differ only
 * in their fixed request code.
 */
package intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * PendingIntents that start a foreground service (from Android 8 a widget's tap must start the
 * drink-log service in the foreground). The request codes are those the widgets use below Android 8:
 * 21 for the cup list's template, 22 for the drink list's.
 */
public final class ServicePendingIntents {

    private ServicePendingIntents() {
    }

    /** The template of the view-flipper's cup list. */
    public static PendingIntent getForegroundServicePendingIntentForWidget(Context context, Intent intent, int flags) {
        // PendingIntent.getForegroundService exists from API 26. The distinct request codes 21 and
        // 22 keep the two templates apart even when their intents match in action and component.
        return PendingIntent.getForegroundService(context, 21, intent, flags);
    }

    /** The template of the view-flipper's drink list. */
    public static PendingIntent getForegroundServicePendingIntent(Context context, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, 22, intent, flags);
    }
}
