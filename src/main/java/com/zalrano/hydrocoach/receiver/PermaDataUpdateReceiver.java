/*
 * On any broadcast, refreshes the home-screen widgets if one is active, then shows or cancels the
 * persistent status notification according to the account's preference.
 */
package com.zalrano.hydrocoach.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.NotificationUtils;
import com.zalrano.hydrocoach.util.WidgetUtils;

/**
 * Notification and widget are updated.
 */
public class PermaDataUpdateReceiver extends BroadcastReceiver {

    public PermaDataUpdateReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(WidgetUtils.isWidgetActive(context)) WidgetUtils.pushUpdate(context); // widgets are updated regardless of the account state
        // The notification is only touched for an authenticated account whose setup is done;
        // otherwise it is left as it is.
        if(AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            if (AccountPreferences.getInstance(context).getShowStatusInfo()) {
                NotificationUtils.showPermaNotification(context);
            } else {
                NotificationUtils.cancelPermaNotification(context);
            }
        }

    }

}
