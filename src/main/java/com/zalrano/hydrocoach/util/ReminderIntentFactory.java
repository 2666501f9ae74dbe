/*
 * Packs five job flags into a Bundle under fixed extra keys and lets
 * UpdatePeripheryService.createIntent build the service intent around them. The resulting intent
 * is returned to the caller.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrano.hydrocoach.services.UpdatePeripheryService;

/**
 * The periphery update (reminder, status notification, widgets) the older settings ask for, as the
 * UpdatePeripheryService intent with the jobs to do.
 */
public class ReminderIntentFactory {

    public static Intent createReminderIntent(Context context, boolean startDrinkReminder, boolean startPermaDataUpdate,
                                              boolean pushWidgetUpdate, boolean showDrinkNotification, boolean showPermaNotification) {
        // Every flag is written, false included, so each of the five keys is always present in the
        // extras.
        Bundle extras = new Bundle();
        extras.putBoolean("com.zalrano.hydrocoach.EXTRA_START_DRINK_REMINDER", startDrinkReminder);
        extras.putBoolean("com.zalrano.hydrocoach.EXTRA_START_PERMA_DATA_UPDATE", startPermaDataUpdate);
        extras.putBoolean("com.zalrano.hydrocoach.EXTRA_PUSH_WIDGET_UPDATE", pushWidgetUpdate);
        extras.putBoolean("com.zalrano.hydrocoach.EXTRA_SHOW_DRINK_NOTIFICATION", showDrinkNotification);
        extras.putBoolean("com.zalrano.hydrocoach.EXTRA_SHOW_PERMA_NOTIFICATION", showPermaNotification);
        return UpdatePeripheryService.createIntent(context, extras);
    }
}
