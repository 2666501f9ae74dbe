/*
 * Receives system clock and time-zone change broadcasts and forwards them to
 * WidgetUpdater.onTimeChanged, so anything tied to the current time can be refreshed; any other
 * action, or a missing intent or action, is ignored.
 */
package com.zalrano.hydrocoach.receiver;

import periphery.WidgetUpdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DateTimeChangedReceiver extends BroadcastReceiver {
    public DateTimeChangedReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if(TextUtils.equals(Intent.ACTION_TIME_CHANGED, intent.getAction()) || TextUtils.equals(Intent.ACTION_TIMEZONE_CHANGED, intent.getAction())) {
            WidgetUpdater.onTimeChanged(context);
        }
    }
}
