/*
 * Shows or removes the ongoing status notification by passing the context to the NotificationUtils
 * perma-notification calls; nothing is checked or stored here.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

/**
 * The status notification (the day's intake, kept in the bar) of the older settings.
 */
public class NotificationIntents {

    public static void showStatusNotification(Context context) {
        NotificationUtils.showPermaNotification(context);
    }

    public static void cancelStatusNotification(Context context) {
        NotificationUtils.cancelPermaNotification(context);
    }
}
