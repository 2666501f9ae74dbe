/*
 * Handles the popup's snooze button. It cancels the timeout and asks TimerUtils to schedule a
 * snooze for AppSettings' snooze duration, then dismisses the dialog and finishes the popup.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.TimerUtils;

/**
 * The snooze button of the drink reminder popup (AlertActivity): the reminder comes back after the
 * snooze duration set in the settings, and the popup closes.
 */
public class AlertSnoozeListener implements DialogInterface.OnClickListener {
    private final AlertActivity activity;

    public AlertSnoozeListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        // The duration is read at click time, so a changed setting applies to the next snooze
        // without a restart.
        TimerUtils.startDrinkReminderSnooze(activity, AppSettings.getInstance(activity).getSnoozeDuration());
        dialog.dismiss();
        activity.finish();
    }
}
